package com.fentedex.extendedipscanner.help;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fentedex.extendedipscanner.R;
import com.fentedex.extendedipscanner.utils.TextHelpUtils;

//Activity with help text
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static screen: it only inflates the help layout and sets the toolbar title, and keeps no
        // state.
        setContentView(R.layout.activity_help);

        //Sets the toolbar title with the custom font.
        TextHelpUtils.setCustomBarFont(this, getString(R.string.app_help), true);
    }
}

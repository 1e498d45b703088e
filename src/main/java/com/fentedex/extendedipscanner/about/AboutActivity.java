package com.fentedex.extendedipscanner.about;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fentedex.extendedipscanner.R;
import com.fentedex.extendedipscanner.utils.TextHelpUtils;

//Activity with a short text about the app
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        //Sets the toolbar title with the custom font.
        TextHelpUtils.setCustomBarFont(this, getString(R.string.app_about), true);
    }
}

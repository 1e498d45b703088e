package com.fentedex.extendedipscanner.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fentedex.extendedipscanner.R;
import com.fentedex.extendedipscanner.utils.TextHelpUtils;

//Activity that hosts the settings screen
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Sets the toolbar title with the custom font.
        TextHelpUtils.setCustomBarFont(this, getString(R.string.app_settings), true);

        // On recreation the fragment manager restores the fragment itself
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}

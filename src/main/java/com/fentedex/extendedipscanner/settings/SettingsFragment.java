package com.fentedex.extendedipscanner.settings;

import android.os.Bundle;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.widget.Toast;

import com.fentedex.extendedipscanner.R;
import com.fentedex.extendedipscanner.main.MainActivity;
import com.fentedex.extendedipscanner.utils.NetworkUtils;

import java.util.ArrayList;

/**
 * The scan range (first and last IP) and the auto-save switch. An accepted change of the range
 * becomes MainActivity.ipRangeList, the addresses the next scan checks.
 */
public class SettingsFragment extends PreferenceFragmentCompat
        implements Preference.OnPreferenceChangeListener {

    /**
     * MainActivity sets this after computing a new range. While it is true, opening the settings
     * shows that range instead of the stored one.
     */
    public static boolean isFirstCreated;

    private EditTextPreference mFirstIpPreference;
    private EditTextPreference mLastIpPreference;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
        mFirstIpPreference = (EditTextPreference) findPreference(getString(R.string.first_ip_key));
        mLastIpPreference = (EditTextPreference) findPreference(getString(R.string.last_ip_key));

        ArrayList<String> range = MainActivity.ipRangeList;
        if (isFirstCreated && range != null) {
            mFirstIpPreference.setText(range.get(0));
            mLastIpPreference.setText(range.get(range.size() - 1));
            isFirstCreated = false;
        }
        mFirstIpPreference.setSummary(mFirstIpPreference.getText());
        mLastIpPreference.setSummary(mLastIpPreference.getText());
        mFirstIpPreference.setOnPreferenceChangeListener(this);
        mLastIpPreference.setOnPreferenceChangeListener(this);
    }

    /**
     * Accepts a first or last IP only when the two make a range in one network, which then
     * replaces MainActivity.ipRangeList
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String value = (String) newValue;
        boolean isFirst = preference == mFirstIpPreference;
        String first = isFirst ? value : mFirstIpPreference.getText();
        String last = isFirst ? mLastIpPreference.getText() : value;

        ArrayList<String> range = NetworkUtils.getIpRangeList(first, hostOf(first), hostOf(last));
        if (range == null || !range.equals(NetworkUtils.getIpRangeList(last, hostOf(first), hostOf(last)))) {
            Toast.makeText(getContext(), R.string.message_invalid_range, Toast.LENGTH_LONG).show();
            return false;
        }
        MainActivity.ipRangeList = range;
        preference.setSummary(value);
        return true;
    }

    // The last octet of an IP, or -1 when there is none
    private static int hostOf(String ip) {
        try {
            return Integer.parseInt(ip.substring(ip.lastIndexOf('.') + 1));
        } catch (RuntimeException e) {
            return -1;
        }
    }
}

/*
 * Shows the scan range card, whose from and to values MainActivity writes into this layout's text
 * views. Tapping the card opens SettingsActivity to change the range, but only while
 * MainActivity.isWiFiConnected is true. In onStart the app font is applied to the card's three
 * labels.
 */
package com.fentedex.extendedipscanner.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.extendedipscanner.R;
import com.fentedex.extendedipscanner.settings.SettingsActivity;
import com.fentedex.extendedipscanner.utils.TextHelpUtils;

public class IpRangeFragment extends Fragment {

  public IpRangeFragment() {
    
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    View fragmentView = inflater.inflate(R.layout.fragment_ip_range, container, false);

    // The cast assumes the host is MainActivity; the click listener is attached only when a host
    // exists.
    final MainActivity mainActivity = (MainActivity) getActivity();
    if (mainActivity != null) {
      fragmentView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View newView) {
          // The flag is read at tap time, so a tap does nothing until
          // MainActivity.fillWiFiInfoFragment has found a network.
          if (MainActivity.isWiFiConnected) {
            startActivity(new Intent(newView.getContext(), SettingsActivity.class));
          }
        }
      });
    }
    return fragmentView;
  }

  @Override
  public void onStart() {
    super.onStart();
    AppCompatActivity activity = (AppCompatActivity) getActivity();
    // The font asset name comes from a string resource, and each label is found by id in the host
    // activity.
    String ttfName = getString(R.string.app_font);

    TextHelpUtils.setTextViewCustomFont(activity, ttfName, R.id.label_ip_range);
    TextHelpUtils.setTextViewCustomFont(activity, ttfName, R.id.label_press_to_change);
    TextHelpUtils.setTextViewCustomFont(activity, ttfName, R.id.label_press_to_start);
  }
}

/*
 * Shows the Wi-Fi details card, whose text views MainActivity fills. Tapping the card makes the
 * host re-read Wi-Fi info and rebuild the IP range, then confirms with a Snackbar. In onStart the
 * app font is applied to the card's label.
 */
package com.fentedex.extendedipscanner.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.extendedipscanner.R;
import com.fentedex.extendedipscanner.utils.TextHelpUtils;

/**
 * A simple {@link Fragment} subclass.
 */
public class WiFiInfoFragment extends Fragment {

  public WiFiInfoFragment() {
    
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    View fragmentView = inflater.inflate(R.layout.fragment_wi_fi_info, container, false);

    // The host must be MainActivity; the listener is added only when a host exists.
    final MainActivity mainActivity = (MainActivity) getActivity();
    if (mainActivity != null) {
      fragmentView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Wi-Fi info is re-read first because outputIpRange builds the range from the currentIp
          // it sets.
          mainActivity.fillWiFiInfoFragment();
          mainActivity.outputIpRange();
          Snackbar.make(view, R.string.message_wifi_updated, Snackbar.LENGTH_LONG).show();
        }
      });
    }
    return fragmentView;
  }

  @Override
  public void onStart() {
    super.onStart();

    AppCompatActivity activity = (AppCompatActivity) getActivity();
    String ttfName = getString(R.string.app_font);

    TextHelpUtils.setTextViewCustomFont(activity, ttfName, R.id.label_main_wi_fi);
  }
}

/*
 * Shows a large phone icon with the device manufacturer, model and Android release under it,
 * sizing the icon and label from MainActivity.scaleUnit. onCreateView only inflates the layout,
 * and the sizing and text are set in onStart. The views are looked up through the host activity,
 * so they must already be in its view hierarchy by then.
 */
package com.fentedex.extendedipscanner.main;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.extendedipscanner.R;

public class ImageFragment extends Fragment {

  public ImageFragment() {
    
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_image, container, false);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Returns early when the fragment has no host activity, because every view lookup below goes
    // through it.
    if (getActivity() == null) {
      return;
    }
    ImageView smartphoneIcon = getActivity().findViewById(R.id.icon_smartphone_big);
    TextView deviceModelView = getActivity().findViewById(R.id.tv_device_model);

    // The icon is 1.5 scale units wide and 1.67 times that high; with scaleUnit 270 the width is
    // 405 and the height is (int) (405 * 1.67) = 676.
    smartphoneIcon.getLayoutParams().height =
        (int) ((MainActivity.scaleUnit * 1.5) * 1.67);
    smartphoneIcon.getLayoutParams().width = (int) (MainActivity.scaleUnit * 1.5);

    deviceModelView.getLayoutParams().width = (int) (MainActivity.scaleUnit * 1.12);

    setManufacturer(deviceModelView);

    setAndroidVersion(getActivity().findViewById(R.id.tv_android_version));
  }

  private void setManufacturer(TextView deviceModelTextView) {
    // The manufacturer is upper-cased on the first line and the model goes on the second; for
    // manufacturer "abc" and model "X1" the label is "ABC\nX1".
    String manufacturer = Build.MANUFACTURER.toUpperCase();
    String model = Build.MODEL;
    String manufacturerAndModel = manufacturer + "\n" + model;

    // Limit the label to 32 characters.
    if (manufacturerAndModel.length() > 32) {
      // Keeps only the first 32 characters, so a long model name loses its tail.
      manufacturerAndModel = manufacturerAndModel.substring(0, 32);
    }

    SpannableString stringToSpan = new SpannableString(manufacturerAndModel);
    // Only the manufacturer line is bold.
    stringToSpan.setSpan(new StyleSpan(Typeface.BOLD),
        0, manufacturer.length(), 0);
    deviceModelTextView.setText(stringToSpan);
  }

  private void setAndroidVersion(TextView androidVersionTextView) {
    // The whole label, "Android " followed by the release string, is bold.
    String androidVersion = "Android " + Build.VERSION.RELEASE;
    SpannableString stringToSpan = new SpannableString(androidVersion);
    stringToSpan.setSpan(new StyleSpan(Typeface.BOLD),
        0, androidVersion.length(), 0);
    androidVersionTextView.setText(stringToSpan);
  }
}

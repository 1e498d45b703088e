package com.fentedex.extendedipscanner.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.extendedipscanner.R;
import com.fentedex.extendedipscanner.payment.ContactFragment;
import com.fentedex.extendedipscanner.scan.ScannedItem;
import com.fentedex.extendedipscanner.utils.TextHelpUtils;

//Detail screen activity, that shows detailed information on each scanned item
public class DetailActivity extends AppCompatActivity {

    //Wiring up the views.
    TextView ipAddressTextView, macAddressTextView, vendorTextView, vendorAddressTextView;
    ImageView iconImageView;
    ContactFragment contactFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        //Sets the toolbar title with the custom font.
        TextHelpUtils.setCustomBarFont(this, getString(R.string.app_detailed), true);

        // initViews must run before fillViewsWithInfo, because the fill step writes into the
        // fields it sets; reversed, every null check would skip and nothing would show.
        initViews();

        Intent intentThatStartedThisActivity = getIntent();

        if (intentThatStartedThisActivity != null) {
            // The key must match the one ScanResultsActivity puts in. Without this extra the views
            // keep whatever the layout defines.
            if (intentThatStartedThisActivity.hasExtra("extraScannedItem")) {
                ScannedItem item = intentThatStartedThisActivity.getParcelableExtra("extraScannedItem");

                fillViewsWithInfo(item);
            }
        }

    }

    //Method fills the views, responsible for displaying information, with values.
    private void fillViewsWithInfo(ScannedItem item) {
        // Each view is checked because findViewById returns null when the id is missing from
        // activity_detail.
        if (ipAddressTextView != null) {
            ipAddressTextView.setText(item.ipAddress);
        }

        if (macAddressTextView != null) {
            macAddressTextView.setText(item.macAddress);
        }

        if (iconImageView != null) {
            iconImageView.setImageResource(item.imageResourceId);
        }

        if (vendorTextView != null) {
            vendorTextView.setText(item.vendor);
        }

        if (vendorAddressTextView != null) {
            vendorAddressTextView.setText(item.vendorAddress);
        }
    }

    //The up arrow returns to the screen that opened this one, as Back does, so that it comes back as it was.
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    //Link the views with root activity layout.
    private void initViews() {
        ipAddressTextView = findViewById(R.id.value_ip_detailed);
        macAddressTextView = findViewById(R.id.value_mac_detailed);
        iconImageView = findViewById(R.id.info_image_detailed);
        vendorTextView = findViewById(R.id.value_vendor_detailed);
        vendorAddressTextView = findViewById(R.id.value_vendor_address_detailed);

        //Finding and linking payment fragment.
        contactFragment = (ContactFragment) getSupportFragmentManager().findFragmentById(R.id.fragment5);
    }


    //Below methods are used for preserving fragment state.

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under the same string key that onRestoreInstanceState reads back; both sides must
        // keep using R.string.bundle_contact_fragment.
        getSupportFragmentManager().putFragment(outState, getString(R.string.bundle_contact_fragment), contactFragment);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Rebinds the field to the fragment instance restored by the fragment manager, using the
        // key written in onSaveInstanceState.
        contactFragment = (ContactFragment) getSupportFragmentManager().getFragment(savedInstanceState, getString(R.string.bundle_contact_fragment));
    }
}

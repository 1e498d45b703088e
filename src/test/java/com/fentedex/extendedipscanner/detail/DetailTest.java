/*
 * Checks that DetailActivity, started with a ScannedItem under the extraScannedItem key, keeps its
 * four detail texts and its contact fragment across recreation, and that the up arrow finishes it.
 */
package com.fentedex.extendedipscanner.detail;

import static com.fentedex.extendedipscanner.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fentedex.extendedipscanner.R;
import com.fentedex.extendedipscanner.scan.ScannedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    @Test
    public void rotationKeepsTheFieldsAndTheContactFragment() {
        // Each field gets a different value, so a value shown in the wrong view fails one of the
        // assertions below.
        ScannedItem host = new ScannedItem("10.0.0.1 (gateway)", R.drawable.ic_scanned_gateway,
                "00:50:56:00:00:09", "VMware, Inc.", "Palo Alto");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("extraScannedItem", host);
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        DetailActivity before = controller.get();
        // assertSame demands the very fragment the manager holds under that id, not merely an
        // equal one.
        assertSame(before.contactFragment, before.getSupportFragmentManager().findFragmentById(R.id.fragment5));

        // recreate destroys the activity and builds a new one from its saved state and the same
        // intent, as a rotation does.
        controller.recreate();
        DetailActivity after = controller.get();
        assertNotSame(before, after);
        assertEquals("10.0.0.1 (gateway)", text(after, R.id.value_ip_detailed));
        assertEquals("00:50:56:00:00:09", text(after, R.id.value_mac_detailed));
        assertEquals("VMware, Inc.", text(after, R.id.value_vendor_detailed));
        assertEquals("Palo Alto", text(after, R.id.value_vendor_address_detailed));
        // Passing here shows the field points at the fragment the manager restored, not at one
        // left over from the destroyed activity.
        assertSame(after.contactFragment, after.getSupportFragmentManager().findFragmentById(R.id.fragment5));
        // Reading the first child of the fragment's root view shows that the restored fragment
        // inflated its layout with the contact text.
        assertEquals(after.getString(R.string.contact_text),
                ((android.widget.TextView) ((android.view.ViewGroup) after.contactFragment.getView()).getChildAt(0)).getText().toString());

        // The up arrow goes back to the screen that opened this one
        shadowOf(after).clickMenuItem(android.R.id.home);
        // The home item goes to the activity's menu handling, and isFinishing being true shows the
        // activity ended itself in response.
        assertTrue(after.isFinishing());
    }
}

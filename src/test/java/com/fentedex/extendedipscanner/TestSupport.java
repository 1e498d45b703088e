package com.fentedex.extendedipscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.fentedex.extendedipscanner.database.AppDatabase;
import com.fentedex.extendedipscanner.database.QueryExecutors;
import com.fentedex.extendedipscanner.database.ScannedEntryDao;
import com.fentedex.extendedipscanner.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the tests. The test hosts are this machine's end of a veth pair (DEVICE_IP,
 * Apple's prefix) and a host in a network namespace that the tests make (HOST_IP, VMware's
 * prefix); the whole 10.213.7.0/24 leads into that namespace and nowhere else.
 */
public final class TestSupport {

    public static final String DEVICE_IP = "10.213.7.1";
    public static final String HOST_IP = "10.213.7.2";
    public static final String DEVICE_MAC = "00:1b:63:00:00:01";
    public static final String HOST_MAC = "00:50:56:00:00:02";
    private static boolean sNetworkMade;

    public static void makeTestNetwork() throws Exception {
        if (sNetworkMade) return;
        String script = "ip netns del ipscan-test 2>/dev/null; ip link del ipscan0 2>/dev/null; "
                + "ip netns add ipscan-test && ip link add ipscan0 address " + DEVICE_MAC
                + " type veth peer name ipscan1 address " + HOST_MAC + " netns ipscan-test"
                + " && ip addr add " + DEVICE_IP + "/24 dev ipscan0 && ip link set ipscan0 up"
                + " && ip -n ipscan-test addr add " + HOST_IP + "/24 dev ipscan1"
                + " && ip -n ipscan-test link set ipscan1 up && ip -n ipscan-test link set lo up";
        assertEquals(0, new ProcessBuilder("sh", "-c", script).inheritIO().start().waitFor());
        sNetworkMade = true;
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                new ProcessBuilder("ip", "netns", "del", "ipscan-test").start().waitFor();
            } catch (Exception ignored) {
                // the namespace goes with the machine
            }
        }));
    }

    /** Starts the home screen as the launcher does, connected to the test network or not. */
    public static MainActivity startHome(boolean connected) throws Exception {
        if (connected) {
            makeTestNetwork();
            AppStart.connectWifi(DEVICE_IP, "TestNet", 72, "255.255.255.0", HOST_IP);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the activity that from asked for last, with its intent. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String snackbar(Activity activity) {
        ShadowLooper.idleMainLooper();
        return text(activity, android.support.design.R.id.snackbar_text);
    }

    /** What the preference's dialog does on OK. */
    public static void enter(EditTextPreference preference, String value) {
        if (preference.callChangeListener(value)) preference.setText(value);
    }

    public static View item(RecyclerView recyclerView, int position) {
        recyclerView.measure(1080, 1920);
        recyclerView.layout(0, 0, 1080, 1920);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Hands the card at position to the list's swipe callback, as a finished swipe does. */
    public static void swipe(RecyclerView recyclerView, int position) throws Exception {
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(recyclerView.getItemDecorationAt(0))).onSwiped(
                recyclerView.getChildViewHolder(item(recyclerView, position)), ItemTouchHelper.LEFT);
    }

    /** Runs a query on the app's query thread, after what is queued there. */
    public static <T> T query(Callable<T> query) throws Exception {
        return QueryExecutors.getInstance().singleExecutor().submit(query).get();
    }

    public static ScannedEntryDao dao() {
        return AppDatabase.getInstance(RuntimeEnvironment.getApplication()).scannedEntryDao();
    }
}

/*
 * Main screen: it reads the current Wi-Fi state, shows IP, MAC and SSID in the main layout and in
 * the drawer header, derives the default scan range from the device IP, and routes the drawer,
 * menu and fab to other screens. Results are kept in public static fields such as currentIp,
 * ipRangeList, isWiFiConnected and scaleUnit, which the fragments read. onCreate must cache the
 * views before restoring saved text, and must compute the screen size before customizeLook uses
 * it. fillWiFiInfoFragment must run before outputIpRange, because the range is built from the
 * currentIp it sets.
 */
package com.fentedex.extendedipscanner.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.extendedipscanner.R;
import com.fentedex.extendedipscanner.about.AboutActivity;
import com.fentedex.extendedipscanner.help.HelpActivity;
import com.fentedex.extendedipscanner.load.ScanDatesActivity;
import com.fentedex.extendedipscanner.scan.ScanActivity;
import com.fentedex.extendedipscanner.settings.SettingsActivity;
import com.fentedex.extendedipscanner.settings.SettingsFragment;
import com.fentedex.extendedipscanner.utils.NetworkUtils;
import com.fentedex.extendedipscanner.utils.TextHelpUtils;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity
    implements NavigationView.OnNavigationItemSelectedListener,
    SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * Enabled and tinted by updateFabState according to isWiFiConnected.
   */
  FloatingActionButton fab;

  NavigationView navigationView;

  /**
   * Cached by initWorkTextViews; the two drawer views come from the navigation header, not the
   * content layout.
   */
  TextView mainWiFiIP;
  TextView mainWiFiMAC;
  TextView mainWiFiSSID;
  TextView ipFromTextView;
  TextView ipToTextView;
  TextView drawerWiFiIP;
  TextView drawerWiFiSSID;

  /**
   * Wi-Fi is read in onCreate only while this is true; this class never changes it.
   */
  static volatile boolean isFirstCreated = true;

  /**
   * Display size in pixels, set by initWidthAndHeight and used by customizeLook.
   */
  private int mWidth;
  private int mHeight;
  /**
   * A quarter of the shorter screen side; a 1080 x 1920 display gives 270.
   */
  public static int scaleUnit;

  /**
   * Holds the no-connections placeholder string when there is no Wi-Fi, which outputIpRange checks
   * for.
   */
  public static String currentIp;
  public static String currentMac;
  public static String gateway;
  /**
   * Built by outputIpRange; only its first and last entries are shown.
   */
  public static ArrayList<String> ipRangeList;
  /**
   * Set true by fillWiFiInfoFragment when the SSID differs from the no-connections placeholder.
   */
  public static volatile boolean isWiFiConnected;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    fab = findViewById(R.id.fab);
    // The fab opens the scan screen; updateFabState disables it when not connected.
    fab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        startActivity(new Intent(view.getContext(), ScanActivity.class));
      }
    });

    DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
        this,
        drawerLayout,
        toolbar,
        R.string.navigation_drawer_open,
        R.string.navigation_drawer_close);
    drawerLayout.addDrawerListener(toggle);
    toggle.syncState();

    navigationView = findViewById(R.id.nav_view);
    navigationView.setNavigationItemSelectedListener(this);
    // navigationView must be assigned first, because the drawer views are found through its
    // header.
    initWorkTextViews();

    // On recreation, restores the texts saved in onSaveInstanceState; each key falls back to a
    // placeholder.
    if (savedInstanceState != null) {
      mainWiFiIP.setText(savedInstanceState.getString(
          getString(R.string.bundle_main_ip_address), getString(R.string.value_ssid_no_connections)));

      mainWiFiMAC.setText(savedInstanceState.getString(
          getString(R.string.bundle_main_mac_address), getString(R.string.value_ssid_no_connections)));

      mainWiFiSSID.setText(savedInstanceState.getString(
          getString(R.string.bundle_main_ssid), getString(R.string.value_ssid_no_connections)));

      drawerWiFiIP.setText(savedInstanceState.getString(
          getString(R.string.bundle_drawer_ip_address), getString(R.string.value_turn_on_wi_fi)));

      drawerWiFiSSID.setText(savedInstanceState.getString(
          getString(R.string.bundle_drawer_ssid), getString(R.string.value_turn_on_wi_fi)));

      ipFromTextView.setText(savedInstanceState.getString(
          getString(R.string.bundle_first_ip), getString(R.string.value_ssid_no_connections)));

      ipToTextView.setText(savedInstanceState.getString(
          getString(R.string.bundle_last_ip), getString(R.string.value_ssid_no_connections)));
    }

    setupSharedPreferences();

    Context context = this.getApplicationContext();
    // Must run before customizeLook, which uses mWidth, mHeight and scaleUnit.
    initWidthAndHeight(context);
    customizeLook(fab, navigationView);

    // When the flag is false, Wi-Fi is not read again and the views keep the restored text.
    if (isFirstCreated) {
      fillWiFiInfoFragment();
      outputIpRange();
    }
  }

  private void initWorkTextViews() {
    mainWiFiIP = findViewById(R.id.value_main_ip_address);
    mainWiFiMAC = findViewById(R.id.value_main_mac_address);
    mainWiFiSSID = findViewById(R.id.value_main_ssid_name);
    ipFromTextView = findViewById(R.id.value_from_ip_address);
    ipToTextView = findViewById(R.id.value_to_ip_address);

    // The drawer has one header, taken at index 0.
    View headerView = navigationView.getHeaderView(0);

    drawerWiFiIP = headerView.findViewById(R.id.value_drawer_ip_address);
    drawerWiFiSSID = headerView.findViewById(R.id.value_drawer_ssid_name);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Uses the same keys that onCreate reads back.
    outState.putString(getString(R.string.bundle_main_ip_address), mainWiFiIP.getText().toString());
    outState.putString(getString(R.string.bundle_main_mac_address), mainWiFiMAC.getText().toString());
    outState.putString(getString(R.string.bundle_main_ssid), mainWiFiSSID.getText().toString());
    outState.putString(getString(R.string.bundle_drawer_ip_address), drawerWiFiIP.getText().toString());
    outState.putString(getString(R.string.bundle_drawer_ssid), drawerWiFiSSID.getText().toString());
    outState.putString(getString(R.string.bundle_first_ip), ipFromTextView.getText().toString());
    outState.putString(getString(R.string.bundle_last_ip), ipToTextView.getText().toString());
  }

  private void setupSharedPreferences() {
    SharedPreferences sharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(this);

    // This registration is undone in onDestroy.
    sharedPreferences.registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // Changes are ignored while disconnected; keys other than the first and last IP are ignored
    // too.
    if (isWiFiConnected) {
      String defaultValue;

      if (key.equals(getString(R.string.first_ip_key))) {
        defaultValue = getString(R.string.first_ip_value);
        // The string-resource default is used when the preference has no stored value.
        String from = sharedPreferences.getString(key, defaultValue);
        ipFromTextView.setText(from);

      } else if (key.equals(getString(R.string.last_ip_key))) {
        defaultValue = getString(R.string.last_ip_value);
        String to = sharedPreferences.getString(key, defaultValue);
        ipToTextView.setText(to);
      }
    }
  }

  void outputIpRange() {
    // The placeholder value means no Wi-Fi, so no range is built from it; getIpRangeList gets
    // currentIp with 1 and 254.
    if (currentIp != null && !currentIp.equals(getString(R.string.value_ssid_no_connections))) {
      ipRangeList = NetworkUtils.getIpRangeList(currentIp, 1, 254);
      // A null list falls through to the placeholders below.
      if (ipRangeList != null) {
        ipFromTextView.setText(ipRangeList.get(0));
        ipToTextView.setText(ipRangeList.get(ipRangeList.size() - 1));
        SettingsFragment.isFirstCreated = true;
        return;
      }
    }
    ipFromTextView.setText(R.string.value_ssid_no_connections);
    ipToTextView.setText(R.string.value_ssid_no_connections);
  }

  /**
   * Reads the Wi-Fi manager and connection info, fills the IP, MAC and SSID views and the drawer
   * header, and sets currentIp, currentMac, gateway and isWiFiConnected.
   */
  void fillWiFiInfoFragment() {
    WifiManager wifiManager = NetworkUtils.getWifiManager(this);
    WifiInfo wifiInfo = NetworkUtils.getWifiInfo(wifiManager);

    gateway = NetworkUtils.getGateway(wifiManager);

    String[] netInfo = null;
    try {
      // Element 0 is the MAC and element 1 the interface name; currentMac changes only when this
      // call succeeds.
      netInfo = NetworkUtils.getWiFiMacAndInterfaceNameByIP(
          wifiInfo, getString(R.string.value_ssid_no_connections));
      currentMac = netInfo[0];
      mainWiFiMAC.setText(netInfo[0]);

    } catch (SocketException e) {
      View coordinatorLayout = findViewById(android.R.id.content);
      TextHelpUtils.showScanError(coordinatorLayout);
      mainWiFiMAC.setText(getString(R.string.value_ssid_no_connections));

    } catch (UnknownHostException e) {
      View coordinatorLayout = findViewById(android.R.id.content);
      TextHelpUtils.showScanError(coordinatorLayout);
      mainWiFiMAC.setText(getString(R.string.value_ssid_no_connections));
    }

    currentIp = NetworkUtils.getWiFiIP(wifiInfo, getString(R.string.value_ssid_no_connections));

    String netMask = NetworkUtils.getNetMask(wifiManager);

    // For interface name "wlan0" this gives "(wlan0)"; otherwise it is empty.
    String interfaceText = netInfo != null && netInfo[1] != null
        ? "(" + netInfo[1] + ")" : "";

    String drawerIP;
    String mainIP;
    // Both branches build mainIP the same way; only the drawer text swaps the IP for the turn-on
    // prompt.
    if (currentIp.equals(getString(R.string.value_ssid_no_connections))) {
      drawerIP = getString(R.string.value_turn_on_wi_fi) + netMask;
      mainIP = currentIp + netMask + interfaceText;
    }
    else {
      drawerIP = currentIp + netMask;
      mainIP = currentIp + netMask + interfaceText;
    }

    drawerWiFiIP.setText(drawerIP);
    mainWiFiIP.setText(mainIP);

    TextView pressToChangeLabel = findViewById(R.id.label_press_to_change);
    TextView pressToStartLabel = findViewById(R.id.label_press_to_start);

    String wiFiSSID = NetworkUtils.getWiFiSSID(
        wifiInfo, getString(R.string.value_ssid_no_connections));
    // The link-speed text is appended to the SSID for the main card only.
    String ssidText = wiFiSSID + NetworkUtils.getWiFiLinkSpeed(wifiInfo);

    // Connection state is decided by the SSID placeholder, not by the IP.
    if (wiFiSSID.equals(getString(R.string.value_ssid_no_connections))) {
      drawerWiFiSSID.setText(getString(R.string.value_turn_on_wi_fi));
      pressToChangeLabel.setText(getString(R.string.value_turn_on_wi_fi_upper));
      pressToStartLabel.setText(getString(R.string.value_connect_network));
      isWiFiConnected = false;

    } else {
      drawerWiFiSSID.setText(wiFiSSID);
      pressToChangeLabel.setText(getString(R.string.label_press_to_change));
      pressToStartLabel.setText(getString(R.string.label_press_to_start));
      isWiFiConnected = true;
    }

    mainWiFiSSID.setText(ssidText);
    // Runs last so the fab follows the isWiFiConnected value just set.
    updateFabState();
  }

  private void updateFabState() {
    if (isWiFiConnected) {
      fab.setBackgroundTintList(ColorStateList.valueOf(
          ContextCompat.getColor(getApplicationContext(), R.color.colorAccent)));
      fab.setEnabled(true);

    } else {
      fab.setBackgroundTintList(ColorStateList.valueOf(
          ContextCompat.getColor(getApplicationContext(), R.color.colorLabelLightGrey)));
      fab.setEnabled(false);
    }
  }

  /**
   * Landscape 1920 x 1080 gives scaleUnit 1080 / 4 = 270; an AssertionError is thrown if there is
   * no WindowManager.
   */
  private void initWidthAndHeight(Context context) {
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    if (windowManager != null) {

      Display display = windowManager.getDefaultDisplay();
      Point point = new Point();
      display.getSize(point);
      mWidth = point.x;
      mHeight = point.y;

      if (mHeight > mWidth) {
        scaleUnit = mWidth / 4;
      } else {
        scaleUnit = mHeight / 4;
      }
    }
    else {
      throw new AssertionError();
    }
  }

  private void customizeLook(FloatingActionButton floatingActionButton,
                             NavigationView navigationView) {
    View headerView = navigationView.getHeaderView(0);
    ImageView navHeaderImageView = headerView.findViewById(R.id.icon_smartphone);

    int drawerHeaderHeight;
    // Portrait 1080 x 1920 gives 640; landscape 1920 x 1080 gives (int) (1920 / 3.3) = 581.
    if (mHeight > mWidth) { // portrait orientation
      drawerHeaderHeight = mHeight / 3;
    } else {
      drawerHeaderHeight = (int) (mWidth / 3.3);
    }

    // The fab is 0.75 scale units square; scaleUnit 270 gives 202.
    floatingActionButton.getLayoutParams().height = (int) (scaleUnit * 0.75);
    floatingActionButton.getLayoutParams().width = (int) (scaleUnit * 0.75);

    headerView.getLayoutParams().height = drawerHeaderHeight;

    navHeaderImageView.getLayoutParams().height = scaleUnit;
    navHeaderImageView.getLayoutParams().width = scaleUnit;

    String ttfName = getString(R.string.app_font);
    // The typeface is loaded from assets by the name in a string resource.
    Typeface typeface = Typeface.createFromAsset(getAssets(), ttfName);

    TextView navDrawerLabel = headerView.findViewById(R.id.label_drawer_title);
    navDrawerLabel.setTypeface(typeface);

    TextHelpUtils.setCustomBarFont(this, getString(R.string.nav_header_title), false);
  }

  @Override
  public void onBackPressed() {
    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    // Back closes an open drawer first and leaves the activity only when the drawer is closed.
    if (drawer.isDrawerOpen(GravityCompat.START)) {
      drawer.closeDrawer(GravityCompat.START);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    SharedPreferences sharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(this);
    // Matches the registration in setupSharedPreferences.
    sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // Refresh reruns the same two steps as onCreate, in the same order, then confirms with a
    // Snackbar.
    if (id == R.id.action_refresh) {
      fillWiFiInfoFragment();
      outputIpRange();
      View coordinatorLayout = findViewById(android.R.id.content);
      Snackbar.make(coordinatorLayout, R.string.message_wifi_updated, Snackbar.LENGTH_LONG).show();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @SuppressWarnings("StatementWithEmptyBody")
  @Override
  public boolean onNavigationItemSelected(@NonNull MenuItem item) {
    int id = item.getItemId();

    if (id == R.id.nav_settings) {
      startActivity(new Intent(this, SettingsActivity.class));

    } else if (id == R.id.nav_start_scan) {
      // A scan starts only when connected; otherwise a turn-on-Wi-Fi message is shown.
      if (isWiFiConnected) {
        startActivity(new Intent(this, ScanActivity.class));
      } else {
        View coordinatorLayout = findViewById(android.R.id.content);
        TextHelpUtils.showMessage(coordinatorLayout, getString(R.string.value_turn_on_wi_fi));
      }

    } else if (id == R.id.nav_load_data) {
      startActivity(new Intent(this, ScanDatesActivity.class));

    } else if (id == R.id.nav_help) {
      startActivity(new Intent(this, HelpActivity.class));

    } else if (id == R.id.nav_about) {
      startActivity(new Intent(this, AboutActivity.class));

    } else if (id == R.id.nav_exit) {
      finish();
    }

    // The drawer is closed after any item, exit included, and returning true marks the item
    // handled.
    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    drawer.closeDrawer(GravityCompat.START);
    return true;
  }
}

/*
 * Main screen that checks the overlay permission, caches display settings, sends the root setting
 * to OutputOptions on a background thread and starts the overlay on a fresh launch. It listens to
 * the default preferences: changes to no_interactive, area_no_limits, show_as_notification or
 * cw_recreate_widgets restart the overlay by stopping and then starting it. A use_root change is
 * reapplied without a restart, and cw_list_size refreshes the widget buttons. Binding to
 * WindowOverlayService depends on serviceRequested, and unbinding also depends on serviceBound.
 * The listener registered in onCreate is removed in onDestroy.
 */
package ru.cylenex.devinfooverlay;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.overlay.service.CreateWidgetDialog;

import device.info.DeviceUtils;
import device.info.SocDetector;
import device.info.output.OutputOptions;

public class MainActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Request code sent with the overlay permission settings screen.
     */
    public static int overlayRequestCode = 1;

    public SharedPreferences preferences;

    /**
     * These cached values let onSharedPreferenceChanged return early when a write leaves the value
     * unchanged, which avoids needless restarts.
     */
    public boolean showAsNotification = false;
    public boolean noInteractive = false;
    public boolean areaNoLimits = false;

    /**
     * Decides whether onCreate binds and whether stopOverlay and onDestroy unbind.
     */
    public boolean serviceRequested = false;

    public long lastClickTime = 0;
    public boolean serviceBound = false;
    public WindowOverlayService overlayService;

    /**
     * The cast requires the bound service to return WindowOverlayService.LocalBinder. serviceBound
     * and overlayService are cleared again if the service disconnects.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
          serviceBound = true;
          overlayService = ((WindowOverlayService.LocalBinder) service).getReference();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
          serviceBound = false;
          overlayService = null;
        }
    };

    /**
     * Uses Settings.canDrawOverlays, which exists only from API 23, so onCreate calls this only on
     * M and later. When drawing is not allowed, it opens the system overlay screen for this
     * package.
     */
    @TargetApi(23)
    public void checkOverlayPermission() {
        if (!Settings.canDrawOverlays(this)) {
            Context ctx = getApplicationContext();
            Toast.makeText(this, "Need permissions for overlay on top of applications", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + ctx.getPackageName()));
            startActivityForResult(intent, overlayRequestCode);
        }
    }

    /**
     * Acts on a click only if more than 300 ms have passed since the last accepted click. For
     * example, after a click accepted at t = 1000, a click at 1250 is ignored and one at 1301
     * restarts the overlay. Ignored clicks do not move lastClickTime.
     */
    public void startService(View view) {
        long pre = System.currentTimeMillis();
        if (pre - lastClickTime > 300) {
            restartOverlay();
            lastClickTime = pre;
        } else {
            Log.i(TAG, "You so fast!");
        }
    }

    public void stopService(View view) {
        stopOverlay();
    }

    public void restartOverlay() {
        // The running service is stopped before the new start request is sent, so the restart
        // always goes through a full stop.
        stopOverlay();
        startOverlay();
    }

    public void bindOverlayService() {
        Intent windowOverlayService = new Intent(MainActivity.this, WindowOverlayService.class);
        bindService(windowOverlayService, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindOverlayService() {
        // unbindService throws IllegalArgumentException for a connection that is not bound, hence
        // the check on serviceBound.
        if (serviceBound) {
            if (serviceConnection != null) {
                unbindService(serviceConnection);
            }
            serviceBound = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SocDetector.detectSocVendor(Build.HARDWARE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkOverlayPermission();
        }

        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);

        showAsNotification = preferences.getBoolean("show_as_notification", false);
        noInteractive = preferences.getBoolean("no_interactive", false);
        areaNoLimits = preferences.getBoolean("area_no_limits", false);
        preferences.getBoolean("start_app_on_startup", false);

        boolean useRoot = preferences.getBoolean("use_root", false);
        applyRootMode(useRoot);

        updateWidgetButtons();

        preferences.registerOnSharedPreferenceChangeListener(this);

        // A null bundle means a fresh launch rather than a recreation, so rotating the screen does
        // not restart the overlay. The bind decision is captured before startOverlay.
        if (savedInstanceState == null) {
            boolean bind = serviceRequested;
            startOverlay();
            if (bind)
                bindOverlayService();
        }
    }

    /**
     * The limit is 5 with the other package installed and 3 without it. For example, 3 widgets
     * without it show the list button labelled 3 and hide the create button; 0 widgets hide the
     * list button.
     */
    public void updateWidgetButtons() {
        DeviceInfoApplication app = DeviceInfoApplication.instance;

        int limit;

        if (app.isProInstalled()) {
            limit = 5;
        } else {
            limit = 3;
        }

        Button listButton = findViewById(R.id.openWidgetListButton);
        Button createButton = findViewById(R.id.createWidgetButton);
        int size = app.getWidgets().size();
        boolean showList = size > 0;
        boolean showCreate = size < limit;

        listButton.setText("" + size);
        listButton.setVisibility(DeviceUtils.toVisibility(showList));
        createButton.setVisibility(DeviceUtils.toVisibility(showCreate));
    }

    public void startOverlay() {
        DeviceInfoApplication app = DeviceInfoApplication.instance;
        app.startOverlay(this);
    }

    public void stopOverlay() {
        if (serviceRequested) {
            unbindOverlayService();
        }

        DeviceInfoApplication app = DeviceInfoApplication.instance;
        app.stopOverlay(this);
    }

    public void applyRootMode(boolean useRoot) {
        // Runs off the main thread and is not joined, which matches the boot receiver's behaviour.
        // It reads the preferences field, so it must run after that field is assigned.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OutputOptions.setRootEnabled(useRoot);
                OutputOptions.applyPreferences(preferences);
            }
        }).start();
    }

    /**
     * A new widget is created with editIndex -1 and no listener, unlike the edit path in
     * WidgetActivity2, which passes the row position and itself.
     */
    public void createWidget(View view) {
        CreateWidgetDialog dialog = new CreateWidgetDialog();
        dialog.listener = null;
        dialog.editIndex = -1;
        dialog.show(getSupportFragmentManager(), "CreateWidgetDialogFragment");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 100 is the request code used by requestNotificationPermission. Either result is only
        // logged, and the setting stays as the user chose it.
        if (requestCode == 100) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "granted");
                } else {
                    Log.i(TAG, "denied");
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void requestNotificationPermission() {
        ActivityCompat.requestPermissions(this,
            new String[]{Manifest.permission.POST_NOTIFICATIONS},
            100
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the destroyed activity from reacting to later preference
        // writes.
        preferences.unregisterOnSharedPreferenceChangeListener(this);

        if (serviceRequested) {
            unbindOverlayService();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent startIntent = null;

        int id = item.getItemId();

        if (id == R.id.action_settings) {
            startIntent = new Intent(this, SettingsActivity.class);

        } else if (id == R.id.action_about) {
            startIntent = new Intent(this, AboutActivity.class);
        }

        if (startIntent != null) {
            startActivity(startIntent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        boolean restart = false;
        boolean v;

        // Each branch updates its cached value before asking for a restart, so a second write of
        // the same value returns early.
        if (key.equals("no_interactive")) {
            v = sp.getBoolean(key, false);
            if (noInteractive == v) {
                return;
            }
            noInteractive = v;
            restart = true;
        } else

        if (key.equals("area_no_limits")) {
            v = sp.getBoolean(key, false);
            if (areaNoLimits == v) {
                return;
            }
            areaNoLimits = v;
            restart = true;
        } else

        if (key.equals("show_as_notification")) {
            v = sp.getBoolean(key, false);
            if (showAsNotification == v) {
                return;
            }
            // The runtime notification permission is asked for only on API 33 and later, only when
            // turning the option on and only if it is not yet granted. The restart goes ahead
            // without waiting for the user's answer.
            if (v && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestNotificationPermission();
            }
            showAsNotification = v;
            restart = true;
        } else

        if (key.equals("use_root")) {
            // The value is passed on to OutputOptions, and the overlay is not restarted.
            v = preferences.getBoolean("use_root", false);
            // The value is read from the preferences field rather than from sp; both refer to the
            // same default store.
            applyRootMode(v);
            restart = false;
        } else

        if (key.equals("cw_list_size")) {
            // Only the buttons are refreshed; the overlay keeps running.
            updateWidgetButtons();
            restart = false;
        } else

        if (key.equals("cw_recreate_widgets")) {
            // Here the value itself is not compared, so every change that reaches this key
            // restarts the overlay.
            restart = true;
        }

        if (restart) {
            restartOverlay();
        }
    }

    public void openWidgetListButton(View v) {
        // Any exception from starting WidgetActivity2 is printed and the main screen stays open.
        try {
            Intent intent = new Intent(this, WidgetActivity2.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Reads two boolean settings when the broadcast arrives and hands the root flag and the
 * preferences to OutputOptions on a background thread. If start-on-startup is set, it then starts
 * the overlay through the application singleton. The background thread is not joined, so the
 * overlay start can happen before OutputOptions has finished applying the settings.
 */
package ru.cylenex.devinfooverlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import device.info.output.OutputOptions;

public class DevInfoOnBootReceiver extends BroadcastReceiver {
    public static final String TAG = DevInfoOnBootReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive");

        SharedPreferences sp;

        // The application context's default preferences are the same store that MainActivity and
        // DeviceInfoApplication read, so the keys used here must match theirs.
        sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        boolean startAppOnStartup, useRoot;

        startAppOnStartup = sp.getBoolean("start_app_on_startup", false);
        Log.i(TAG, "startAppOnStartup=" + startAppOnStartup);

        useRoot = sp.getBoolean("use_root", false);

        applyRootSettings(useRoot, sp);

        if (startAppOnStartup) {
            // Depends on DeviceInfoApplication.onCreate having set the static instance before this
            // receiver runs; if it is still null, this call throws.
            DeviceInfoApplication.instance.startOverlay(context);
        }
    }

    public void applyRootSettings(boolean useRoot, SharedPreferences sp) {
        // The thread is started and then left alone, so onReceive returns without waiting for
        // setRootEnabled and applyPreferences.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OutputOptions.setRootEnabled(useRoot);
                OutputOptions.applyPreferences(sp);
            }
        }).start();
    }

}

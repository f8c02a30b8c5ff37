/*
 * Launch gate that skips straight to MainActivity when this is not the first run and overlay
 * drawing is already allowed. Otherwise it stays on an info screen, and closeMe moves on to
 * MainActivity. isFirstRunAfterUpdate records the installed versionCode in the default
 * preferences, so each check updates the stored version as a side effect.
 */
package ru.cylenex.devinfooverlay;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import device.info.DeviceUtils;

public class StartInfoActivity extends AppCompatActivity {

    /**
     * Log lines from this class appear under MainActivity's tag.
     */
    public static final String TAG = MainActivity.class.getSimpleName();

    public void closeMe(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_info);

        boolean firstRunAfterUpdate = isFirstRunAfterUpdate();
        boolean canDrawOverlays = DeviceUtils.canDrawOverlays(this);

        // A first run always shows the info screen, even when the permission is already granted.
        if (!firstRunAfterUpdate && canDrawOverlays) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            TextView textView = findViewById(R.id.permTextView);
            // Before M, the default permission text is replaced with the info_should_perm string.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                textView.setText(R.string.info_should_perm);
            }
        }
    }

    /**
     * Returns true only when the stored code is 0 or less and lower than the current code, meaning
     * no earlier version was recorded. For example, with stored 0 and current 12, it stores 12 and
     * returns true, and the next launch returns false. An upgrade from 5 to 6 stores 6 and returns
     * false. A failed package lookup also returns false.
     */
    public boolean isFirstRunAfterUpdate() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            long currentVersionCode = packageInfo.versionCode;

            long alreadyInstalledVersionCode = sp.getLong("installedVersionCode", 0);
            if (alreadyInstalledVersionCode < currentVersionCode) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putLong("installedVersionCode", currentVersionCode);
                editor.apply();
                return alreadyInstalledVersionCode <= 0;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Error reading versionCode");
            e.printStackTrace();
        }

        return false;
    }
}

/*
 * Shows the installed versionName through the version string resource, with an up arrow in the
 * action bar that closes the screen.
 */
package ru.cylenex.devinfooverlay;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/** Shows the app's name and version. */
public class AboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Only reached if the package manager cannot find this app's own package.
            version = "-";
        }
        TextView versionView = findViewById(R.id.versionTextView);
        versionView.setText(getString(R.string.version, version));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishing returns to whichever activity lies below in the back stack.
        finish();
        return true;
    }
}

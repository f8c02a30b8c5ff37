package ru.cylenex.devinfooverlay;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import b.b.k.o;

/** Shows the app's name and version. */
public class AboutActivity extends o {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "-";
        }
        TextView versionView = findViewById(R.id.versionTextView);
        versionView.setText(getString(R.string.version, version));

        b.b.k.a_2 actionBar = r();
        if (actionBar != null) {
            actionBar.c(true);
        }
    }

    @Override
    public boolean v() {
        finish();
        return true;
    }
}

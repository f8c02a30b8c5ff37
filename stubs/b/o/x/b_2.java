package b.o.x;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;

import b.o.j;

/**
 * Stand-in for AndroidX Navigation UI's action-bar listener under its short name: on each
 * destination change it shows the destination's label as the action bar's title, and Up unless
 * the destination is top level.
 */
public class b_2 implements a_2 {
    private final AppCompatActivity activity;
    private final c_2 configuration;

    public b_2(AppCompatActivity activity, c_2 configuration) {
        this.activity = activity;
        this.configuration = configuration;
    }

    @Override
    public void a(NavController controller, j destination, Bundle arguments) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        if (destination.label != null) {
            actionBar.setTitle(destination.label);
        }
        actionBar.setDisplayHomeAsUpEnabled(!configuration.topLevelIds.contains(destination.d));
    }
}

/*
 * Screen for the list of custom widgets. It uses the toolbar as the action bar and sets up
 * navigation for the nav host so the action bar follows the current destination. Tapping a row
 * opens CreateWidgetDialog in edit mode with this activity as its listener, and onDataChanged
 * refreshes the list fragment shown in the nav host.
 */
package ru.cylenex.devinfooverlay;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import b.o.e_2;
import b.o.j;
import b.o.k;

import app.overlay.service.CreateWidgetDialog;

import java.util.HashSet;
import java.util.Set;

import ru.cylenex.devinfooverlay.widgets.WidgetItemFragment;

public class WidgetActivity2 extends AppCompatActivity implements WidgetItemFragment.OnListFragmentInteractionListener, CreateWidgetDialog.WidgetsChangedListener {

    /**
     * Built once in onCreate from the single top-level destination id.
     */
    public b.o.x.c_2 appBarConfiguration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget2);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The controller is looked up from the nav host view; if the lookup returns null, an
        // IllegalStateException is thrown that names the view id.
        NavController navController = a.a.a.a.a_2.b(
            ActivityCompat.requireViewById(this, R.id.nav_host_fragment_content_widget2)
        );
        if (navController == null) {
            throw new IllegalStateException("Activity " + this + " does not have a NavController set on "
                    + R.id.nav_host_fragment_content_widget2);
        }

        // The graph's innermost start destination is the only top-level destination
        j startDestination = navController.d;
        if (startDestination == null) {
            throw new IllegalStateException("You must call setGraph() before calling getGraph()");
        }
        Set<Integer> topLevelDestinationIds = new HashSet<>();
        k graph;
        // Each pass replaces the node with graph.a(graph.k) while it is still a k, so the loop
        // stops at the first node that is not a k, and that node's id is used.
        for (; startDestination instanceof k; startDestination = graph.a(graph.k)) {
            graph = (k) startDestination;
        }
        topLevelDestinationIds.add(startDestination.d);
        appBarConfiguration = new b.o.x.c_2(topLevelDestinationIds, null, null, null);

        // Keep the action bar in sync with the current destination
        b.o.x.a_2 destinationListener = new b.o.x.b_2(this, appBarConfiguration);
        // The last entry in navController.h is passed to the listener right away, so the action
        // bar matches the current screen before the listener is added to navController.l.
        if (!navController.h.isEmpty()) {
            e_2 currentEntry = navController.h.peekLast();
            destinationListener.a(navController, currentEntry.b_4, currentEntry.c);
        }
        navController.l.add(destinationListener);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes the activity rather than moving back within the navigation graph.
        finish();
        return true;
    }

    @Override
    public void onItemSelected(int pos) {
        Log.i("TAG", "index=" + pos);
        CreateWidgetDialog dialog = new CreateWidgetDialog();
        // Passing this as the listener lets the dialog call onDataChanged; the tapped position
        // becomes editIndex.
        dialog.listener = this;
        dialog.editIndex = pos;
        dialog.show(getSupportFragmentManager(), "CreateWidgetDialogFragment");

    }

    @Override
    public void onDataChanged() {
        System.out.println("dataChanged");
        // This assumes the nav host fragment exists, since the cast and the call do not check for
        // null. Only a WidgetItemFragment as the primary navigation fragment is refreshed; any
        // other fragment is left unchanged.
        Fragment fragment = ((NavHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_content_widget2))
                .getChildFragmentManager().getPrimaryNavigationFragment();

        if (fragment instanceof WidgetItemFragment) {
            ((WidgetItemFragment) fragment).updateItems();
        }
    }

}

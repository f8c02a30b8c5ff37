/*
 * Runs the whole app once under Robolectric as a visual smoke run: there are no assertions, so it
 * fails only when something throws. Fake battery and memory data are seeded first. launch() then
 * builds each activity from the intent the previous step produced, prints its texts and saves a
 * PNG. The start screen's first button leads to the main activity, and the service intent that
 * activity records is used to build the overlay service. Each overlay that ends up visible is
 * printed and saved by index. headerViews and valueViews are indexed like overlayViews.
 */
package ru.cylenex.devinfooverlay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

/**
 * Starts the app the way Android does, under Robolectric: the Application from the manifest, then
 * the launcher activity and the activities it starts, with the overlay permission granted, and
 * the overlay service for a few ticks. Prints the texts on each screen and in the overlay windows,
 * and writes a PNG of each under target/screens. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        // As a user who had switched some overlays on in Settings.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_cpu_load", true)
                .putBoolean("show_ram", true).putBoolean("show_bat", true)
                .putBoolean("show_refresh_rate", true).putBoolean("show_traffic", true).commit();

        // What Android's battery and memory services would give: a sticky battery broadcast, and
        // this machine's memory from /proc/meminfo.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80)
                .putExtra("voltage", 4000).putExtra("temperature", 300));
        // Each /proc/meminfo line looks like "MemTotal:   16384 kB", so field[1] is kibibytes;
        // 16384 becomes 16384 * 1024 = 16777216 bytes.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            String[] field = line.split("\\s+");
            if (field[0].equals("MemTotal:")) {
                memory.totalMem = Long.parseLong(field[1]) * 1024;
            } else if (field[0].equals("MemAvailable:")) {
                memory.availMem = Long.parseLong(field[1]) * 1024;
            }
        }
        // Reading the host's /proc/meminfo ties this run to a Linux machine; if a key is missing
        // its field keeps the default 0.
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);

        // The manifest's launcher activity, as the home screen would start it.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity start = launch(intent);
        // First run: the permission text, then the button that goes on.
        findButton(start.getWindow().getDecorView()).performClick();
        // The button's click records the next activity rather than starting it, so it is launched
        // by hand from that intent.
        Activity main = launch(shadowOf(start).getNextStartedActivity());

        // Robolectric records started services without running them, so the service is built below
        // from the recorded intent, which keeps its extras.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        System.out.println("== service " + serviceIntent.getComponent().getClassName());
        WindowOverlayService service = Robolectric.buildService(WindowOverlayService.class,
                serviceIntent).create().startCommand(0, 1).get();
        // Waits just over a second of real time and then runs the main looper's due work, four
        // times, so the overlays go through several refreshes before they are read.
        for (int tick = 0; tick < 4; tick++) {
            Thread.sleep(1100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < service.overlayViews.size(); i++) {
            View overlay = service.overlayViews.get(i);
            if (overlay.getVisibility() == View.VISIBLE) {
                System.out.println("== overlay " + i + ": " + service.headerViews.get(i).getText()
                        + " | " + String.valueOf(service.valueViews.get(i).getText())
                        .replace("\n", " / "));
                png(overlay, "overlay-" + i);
            }
        }
        service.onDestroy();
        main.finish();
    }

    public Activity launch(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the component is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String name = type.getSimpleName();
        System.out.println("== screen " + name);
        print(activity.getWindow().getDecorView());
        png(activity.getWindow().getDecorView(), name);
        return activity;
    }

    /**
     * Depth-first walk of the view tree that prints each non-empty TextView; an INVISIBLE or GONE
     * view ends the walk for its whole subtree.
     */
    public void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Depth-first, pre-order search that returns the first Button (subclasses included), or null
     * when there is none, in which case the caller's performClick throws.
     */
    public View findButton(View view) {
        if (view instanceof android.widget.Button) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void png(View view, String name) throws Exception {
        // Overlay views may never have been laid out; measuring them UNSPECIFIED gives them their
        // natural size.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // createBitmap rejects a zero width or height, so an empty view still yields a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1),
                Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The path is relative to the working directory; a later run with the same name overwrites
        // the file.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

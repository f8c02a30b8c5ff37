/*
 * Drives WindowOverlayService under Robolectric with fixed inputs: shadowed memory and
 * battery-current readings, a temporary folder as the thermal path, and the static reading fields
 * reset. Each test writes preferences or saved widgets, calls start to create and start the
 * service, and then reads the service's view lists by window index. Values that arrive on the
 * service's timer or from background loaders are awaited with tickUntil. tearDown destroys the
 * service most recently stored by start.
 */
package ru.cylenex.devinfooverlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import app.overlay.service.WidgetEntry;
import battery.BatteryInfo;
import device.info.output.OutputOptions;
import device.info.shell.ShellExecutor;
import ru.cylenex.devinfooverlay.ui.MyProgress;

/** Overlay windows, notification mode and custom widgets. */
@RunWith(RobolectricTestRunner.class)
public class OverlayServiceTest {
    /**
     * Each test gets its own folder, used as the thermal-zone root and for the files a command
     * reads.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    DeviceInfoApplication app;
    SharedPreferences prefs;
    WindowOverlayService service;

    @Before
    public void setUp() {
        app = (DeviceInfoApplication) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        ShadowSettings.setCanDrawOverlays(true);
        // Process-wide state of earlier tests.
        OutputOptions.thermalPath = folder.getRoot().getPath();
        OutputOptions.current = null;
        ShellExecutor.useRoot = false;
        BatteryInfo.batteryLevel = 0;
        BatteryInfo.batteryVoltage = 0;
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // 512 MiB available of 2048 MiB total; the RAM window is expected to show 512, the
        // available amount in MiB.
        mi.availMem = 512L << 20;
        mi.totalMem = 2048L << 20;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(mi);
        // -500000 is expected as '+500.0 mA' in the battery window, and as '500.0 mA' with divider
        // 1000, so the sign is flipped and the value divided by 1000 once.
        shadowOf(app.getSystemService(BatteryManager.class))
                .setLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, -500000);
    }

    @After
    public void tearDown() {
        // Tests that destroy and restart overwrite the field, so only the last instance is left to
        // destroy here.
        if (service != null) {
            service.onDestroy();
        }
    }

    WindowOverlayService start() {
        // create, then onStartCommand with start id 1; the instance is kept so tearDown can
        // destroy it.
        service = Robolectric.buildService(WindowOverlayService.class).create()
                .startCommand(0, 1).get();
        return service;
    }

    /**
     * Widgets are written to slots 0 to n-1 with the size key, and app.onCreate then rebuilds the
     * application's widget list from those preferences.
     */
    void saveWidgets(WidgetEntry... widgets) {
        SharedPreferences.Editor e = prefs.edit();
        for (int i = 0; i < widgets.length; i++) {
            widgets[i].save(e, i);
        }
        e.putInt("cw_list_size", widgets.length).commit();
        app.onCreate();
    }

    /**
     * Polls up to 80 times at 100 ms, about 8 seconds, and runs pending main-looper tasks after
     * each sleep so that results posted back to the main thread are applied. The final assertion
     * fails the test if the condition never holds.
     */
    static void tickUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 80 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    String text(int window) {
        return service.valueViews.get(window).getText().toString();
    }

    /**
     * Reads the parameters the window currently has from private fields of the view's root, since
     * that is where a drag or alignment change shows up.
     */
    static WindowManager.LayoutParams windowParams(View v) {
        return ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(v, "getViewRootImpl"),
                "mWindowAttributes");
    }

    /**
     * Arrays.toString joins the notification's text lines, so expected values look like '[RAM:
     * 512, cmd: 42]'.
     */
    String notificationLines() {
        Notification n = shadowOf(service).getLastForegroundNotification();
        return Arrays.toString(n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
    }

    @Test
    public void windowsShowReadingsAndFollowTicks() throws Exception {
        prefs.edit().putBoolean("show_ram", true).putBoolean("show_bat", true)
                .putBoolean("show_refresh_rate", true).putBoolean("show_traffic", true).commit();
        start();
        assertEquals(11, service.overlayViews.size());
        for (int i = 0; i < 11; i++) {
            // With the four flags above, windows 1 (RAM), 2 (battery), 7 (refresh rate) and 8
            // (traffic) show; the text checks below confirm the mapping.
            boolean shown = i == 1 || i == 2 || i == 7 || i == 8;
            assertEquals("window " + i, shown ? View.VISIBLE : View.GONE,
                    service.overlayViews.get(i).getVisibility());
        }
        assertEquals("RAM", service.headerViews.get(1).getText().toString());
        assertEquals("512", text(1));
        assertEquals("60 Hz", text(7));
        // No battery broadcast has arrived yet, so level and voltage are the zeros from setUp,
        // while the current comes from the shadowed BatteryManager; the three readings are on
        // separate lines.
        assertEquals("0 %\n0 mV\n+500.0 mA", text(2));

        // 'level' and 'voltage' are the extra keys BatteryManager defines for this broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 77)
                .putExtra("voltage", 4100));
        // The timer's ticks bring the broadcast values and, from the second tick, the traffic.
        tickUntil(() -> text(2).startsWith("77 %\n4100 mV") && text(8).startsWith("DL "));
    }

    @Test
    public void commandProgressChartAndSensorWidgets() throws Exception {
        // A thermal zone under thermalPath: type 'battery' matches the zone widget's input, and
        // temp 41000 is expected in the chart as 41.
        File zone = folder.newFolder("thermal_zone0");
        Files.writeString(new File(zone, "type").toPath(), "battery\n");
        Files.writeString(new File(zone, "temp").toPath(), "41000\n");
        File value = folder.newFile("value");
        Files.writeString(value.toPath(), "7\n");
        // The command widget reads this file through cat, so deleting the file later makes the
        // command fail.
        String command = "cat " + value;
        // Set directly because no battery broadcast is sent; the progress widget's 77 and '77%'
        // come from it.
        BatteryInfo.batteryLevel = 77;
        saveWidgets(new WidgetEntry("cmd", 0, command, 1, null, null, false, false),
                new WidgetEntry("level", 2, "Battery level", 4, null, null, false, false),
                new WidgetEntry("zone", 1, "battery", 3, null, null, false, false));
        start();

        assertEquals(13, service.overlayViews.size());
        assertEquals("cmd", service.headerViews.get(9).getText().toString());
        assertEquals(View.VISIBLE, service.overlayViews.get(9).getVisibility());
        assertEquals("level", service.headerViews.get(11).getText().toString());
        assertEquals(77, service.progressViews.get(0).progress);
        assertEquals("77%", text(11));
        assertEquals("zone", service.headerViews.get(12).getText().toString());
        assertEquals(Arrays.asList(41), service.chartViews.get(0).values);
        // The command runs off the main thread, so its output shows only after a few ticks.
        tickUntil(() -> text(9).equals("7"));

        // A failing run of the command leaves the last value shown.
        value.delete();
        // The loader runs synchronously on the test thread and refreshOverlays then redraws; the
        // earlier '7' must outlast the failed run.
        service.new ValueLoader(command, false).run();
        service.refreshOverlays(service);
        assertEquals("7", text(9));
    }

    @Test
    public void batteryCurrentWidgetIsScaledOnce() {
        prefs.edit().putString("charge_speed_unit_divider", "1000").commit();
        saveWidgets(new WidgetEntry("cur", 2, "Battery current", 1, null, null, false, false));
        start();
        assertEquals("500.0 mA", text(9));
    }

    @Test
    public void commandLoadersShareOneThread() throws Exception {
        start();
        // Counted after start so the service's own threads are already included; all five loads
        // may add at most one thread.
        int threads = Thread.activeCount();
        for (int i = 0; i < 5; i++) {
            service.loadValueAsync("echo " + i, false);
        }
        // Five distinct commands are expected to fill five cache entries.
        tickUntil(() -> service.valueCache.size() == 5);
        assertTrue(Thread.activeCount() <= threads + 1);
    }

    @Test
    public void progressBarsShowTheirValues() {
        // The width is fixed at exactly 400 px and the height is left free, so the first measure
        // yields the height of a single bar.
        MyProgress bar = new MyProgress(app, null);
        int width = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        bar.measure(width, height);
        int one = bar.getMeasuredHeight();
        bar.layout(0, 0, 400, one);
        // Three values want three bars' height.
        bar.setProgress(new int[] {10, 20, 30});
        bar.measure(width, height);
        // Three values stack three bars, tripling the one-bar height.
        assertEquals(3 * one, bar.getMeasuredHeight());
        // One value is drawn as the single bar: 30 % of the 380 px track.
        bar.setProgress(new int[] {30});
        float[] fill = new float[1];
        // This canvas only records the width of the rectangle drawn with the progress paint and
        // ignores every other draw.
        bar.onDraw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                if (paint == bar.progressPaint) {
                    fill[0] = right - left;
                }
            }
        });
        // 0.30 × 380 = 114 px, checked with no tolerance, so any change in how onDraw rounds fails
        // here.
        assertEquals(114, fill[0], 0);
    }

    @Test
    public void notificationModeListsEnabledItems() throws Exception {
        prefs.edit().putBoolean("show_as_notification", true).commit();
        start();
        // In notification mode no windows are added at all.
        assertTrue(service.overlayViews.isEmpty());
        // With nothing enabled, this prompt is the only line.
        assertEquals("[Choose what will be show here!]", notificationLines());
        service.onDestroy();

        prefs.edit().putBoolean("show_ram", true).commit();
        saveWidgets(new WidgetEntry("cmd", 0, "echo 42", 1, null, null, false, false));
        start();
        assertTrue(service.overlayViews.isEmpty());
        // The command's value is empty until its first background run, and then the notification
        // is rebuilt with 42.
        assertEquals("[RAM: 512, cmd: ]", notificationLines());
        tickUntil(() -> notificationLines().equals("[RAM: 512, cmd: 42]"));
    }

    // Rules the overlays rest on.

    @Test
    public void dragMovesWindowAndOffsetIsReadBack() {
        prefs.edit().putBoolean("show_ram", true).commit();
        start();
        View ram = service.overlayViews.get(1);
        // A tap is not a drag and saves nothing.
        assertFalse(service.onTouch(ram, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0)));
        assertFalse(service.onTouch(ram, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0)));
        assertFalse(prefs.contains("x1"));

        // A move of (+50, +80) from the down point: x follows while dragging, and the up event is
        // consumed and stores both offsets as x1 and y1 for window 1.
        service.onTouch(ram, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        service.onTouch(ram, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, 180, 0));
        assertEquals(50, windowParams(ram).x);
        assertTrue(service.onTouch(ram, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 180, 0)));
        assertEquals(50, prefs.getInt("x1", 0));
        assertEquals(80, prefs.getInt("y1", 0));
        service.onDestroy();

        // A fresh service puts the saved offsets back into the window's layout parameters.
        start();
        WindowManager.LayoutParams params = windowParams(service.overlayViews.get(1));
        assertEquals(50, params.x);
        assertEquals(80, params.y);
    }

    @Test
    public void preferenceChangesActLive() {
        start();
        View ram = service.overlayViews.get(1);
        // show_ram starts off, so the RAM window exists but is hidden; each commit below takes
        // effect without a restart.
        assertEquals(View.GONE, ram.getVisibility());
        prefs.edit().putBoolean("show_ram", true).commit();
        assertEquals(View.VISIBLE, ram.getVisibility());
        assertEquals("512", text(1));
        prefs.edit().putBoolean("show_ram", false).commit();
        assertEquals(View.GONE, ram.getVisibility());

        float size = service.valueViews.get(1).getTextSize();
        // text_scale '200' doubles the text size, and with transparency 0 the background keeps the
        // given colour exactly.
        prefs.edit().putInt("transparency", 0).putString("text_scale", "200")
                .putInt("background_color", 0xff112233).putInt("text_color", 0xffff0000).commit();
        assertEquals(2 * size, service.valueViews.get(1).getTextSize(), 0.01);
        ColorDrawable background = (ColorDrawable) ram.getBackground();
        assertEquals(0xff112233, background.getColor());
        assertEquals(0xffff0000, service.valueViews.get(1).getCurrentTextColor());
        // The status bar window keeps its transparent background.
        assertEquals(0, service.overlayViews.get(10).getBackground().getAlpha());

        // Window 10 is the status bar window. Before any change, x is a third of the shorter
        // screen side. y is expected at two thirds of the bar height above the top, e.g. for a 72
        // px bar 24 - 72 = -48, plus the y offset. With align '2', x counts from the right: width
        // - margin - 30.
        View bar = service.overlayViews.get(10);
        int width = service.displayMetrics.widthPixels;
        int margin = Math.min(width, service.displayMetrics.heightPixels) / 3;
        int top = service.statusbarHeight / 3 - service.statusbarHeight;
        assertEquals(margin, windowParams(bar).x);
        prefs.edit().putString("statusbar_align", "2").putInt("statusbar_offset_x", 30)
                .putInt("statusbar_offset_y", 5).commit();
        assertEquals(width - margin - 30, windowParams(bar).x);
        assertEquals(top + 5, windowParams(bar).y);
    }

    @Test
    public void windowsWaitForTheOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(false);
        start();
        // Without the overlay permission no windows are made; once it is granted, a
        // refreshOverlays call creates all 11.
        assertTrue(service.overlayViews.isEmpty());
        ShadowSettings.setCanDrawOverlays(true);
        service.refreshOverlays(service);
        assertEquals(11, service.overlayViews.size());
    }

    @Test
    public void cpuLoadFirstReadOnlyPrimes() throws Exception {
        start();
        // The first call has nothing to compare with and returns -1; the second, 50 ms later,
        // gives a load from 0 to 100.
        assertEquals(-1, service.readCpuLoad(false));
        Thread.sleep(50);
        int load = service.readCpuLoad(false);
        assertTrue(load >= 0 && load <= 100);
    }

    @Test
    public void severalOverlayWidgetsShareTheOverlayWindow() throws Exception {
        saveWidgets(new WidgetEntry("a", 0, "echo 1", 1, null, null, false, false),
                new WidgetEntry("b", 0, "echo 2", 1, null, null, false, false));
        start();
        // Two command widgets with output 1 share window 9, whose header becomes 'OVERLAY'; its
        // value lists each name and value on its own line, with spaces between them.
        assertEquals("OVERLAY", service.headerViews.get(9).getText().toString());
        tickUntil(() -> text(9).matches("a +1\nb +2"));
    }

    @Test
    public void aRepeatedStartCommandKeepsOneTimerAndOneScreenReceiver() {
        start();
        // A second onStartCommand must cancel the old timer; scheduling on a cancelled
        // java.util.Timer throws IllegalStateException, which is how the test detects the
        // cancellation.
        java.util.Timer first = service.timer;
        service.onStartCommand(null, 0, 2);
        try {
            first.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                }
            }, 1000);
            fail("the first timer still runs");
        } catch (IllegalStateException cancelled) {
        }
        // Exactly one screen-on receiver shows that the repeated start did not register a second
        // one.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).size());
    }
}

/*
 * Runs a service that shows device readings either as floating windows drawn over other apps or as
 * lines in its foreground notification, chosen by the show_as_notification preference read in
 * onCreate. onStartCommand posts the foreground notification, registers screen and battery
 * receivers and starts a one-second Timer whose task posts to a main-looper Handler, so
 * orientation checks and update ticks run on the UI thread and stop while the screen is off.
 * createOverlays inflates one window per item index from DeviceInfoApplication and keeps parallel
 * lists of root, value and header views indexed the same way, with index 10 reserved for a
 * status-bar strip and indices above 10 for custom progress or chart items. A shared preference
 * listener applies colour, size, visibility and position changes to the live windows. Touch
 * dragging moves a window and saves its offset under per-index x and y keys.
 */
package app.overlay.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Icon;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.graphics.drawable.IconCompat;
import androidx.preference.PreferenceManager;

import b.h.d.e_2;
import b.h.d.f;
import b.h.d.g;
import b.h.d.h;
import b.h.d.i;
import b.h.d.j;
import b.h.d.k;
import b.h.d.l;
import b.h.d.n;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import device.info.DeviceUtils;
import device.info.output.OutputOptions;
import battery.BatteryInfo;
import cpu.CpuCountUtils;
import ru.cylenex.devinfooverlay.DeviceInfoApplication;
import ru.cylenex.devinfooverlay.MainActivity;
import ru.cylenex.devinfooverlay.R;
import ru.cylenex.devinfooverlay.ui.MyProgress;
import ru.cylenex.devinfooverlay.ui.OverlayChartView;

/**
 * One instance serves as the touch and click listener of every overlay window created in
 * createOverlays and as the listener registered on the default shared preferences in onCreate, so
 * all these callbacks arrive on this object and share its fields.
 */
public class OverlayService extends Service
        implements View.OnTouchListener, View.OnClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Replaced with a fresh Timer and task on every startTimer call; a cancelled java.util.Timer
     * cannot schedule again, so stopTimer followed by startTimer is how ticking restarts.
     */
    public Timer timer;
    public TimerTask timerTask;

    public WindowManager windowManager;

    /**
     * Set by createOverlays after all item windows are added; onTouch reads its on-screen position
     * as the origin of window coordinates, so dragging relies on createOverlays having run.
     */
    public View anchorView;

    public SharedPreferences prefs;

    public static final String TAG = OverlayService.class.getSimpleName();

    public int defaultBackgroundColor;
    public int defaultTextColor;

    /**
     * These four flags start from preferences in onCreate and are kept current by
     * onSharedPreferenceChanged; useRoot is passed into every loadOverlayData call.
     */
    public boolean tempInFahrenheit = false;
    public boolean useRoot = false;
    public boolean deviceNoBattery = false;
    public boolean showTraffic = false;

    // Indices above 10 (the status bar overlay) are custom progress/chart overlays
    public int getLimit(int prefix, int type) {
        // The status-bar strip and the fixed items at indices 0 to 10 have no range, so they
        // report -1, the same value returned for progress items and for a chart position past the
        // end of chartViews.
        if(prefix <= 10) return -1;
        DeviceInfoApplication app = DeviceInfoApplication.instance;
        int t = app.getCustomType(prefix);
        // The countTypeEntries result is used directly as a position in chartViews or
        // progressViews, which createOverlays fills in item order with one entry per chart or
        // progress item, so both must follow the same ordering.
        int typeIndex = app.countTypeEntries(prefix, t);
        if(t == TYPE_CHART && typeIndex < chartViews.size()) {
            OverlayChartView c = chartViews.get(typeIndex);
            // Type 1 selects the chart's upper bound; any other value selects the lower bound. For
            // example getMaxValue on a chart item returns getMaxValueY of its chart, and
            // getMinValue returns getMinValueY.
            return type == 1 ? c.getMaxValueY() : c.getMinValueY();
        }
        return -1;
    }

    public int getMaxValue(int prefix) {
        return getLimit(prefix, 1);
    }

    public int getMinValue(int prefix) {
        return getLimit(prefix, 0);
    }

    /**
     * Pushes a single reading into a custom item: progress items take the value as is, while chart
     * items append it with a fixed 0 to 100 range, so a chart fed here has those bounds after the
     * call. Indices 10 and below and positions with no matching view are ignored.
     */
    public void setOverlayValue(int prefix, int value) {
        if(prefix <= 10) return;
        DeviceInfoApplication app = DeviceInfoApplication.instance;
        int t = app.getCustomType(prefix);
        int typeIndex = app.countTypeEntries(prefix, t);
        if(t == TYPE_PROGRESS) {
            if(typeIndex < progressViews.size()) {
                MyProgress p = progressViews.get(typeIndex);
                p.setProgress(value);
            }
        } else if(t == TYPE_CHART) {
            if(typeIndex < chartViews.size()) {
                OverlayChartView c = chartViews.get(typeIndex);
                int max = 100;
                int min = 0;
                setChartValues(c, value, min, max);
            }
        }
    }

    /**
     * Custom item type codes returned by DeviceInfoApplication.getCustomType; createOverlays,
     * setOverlayText and the value setters compare against these to choose the layout and update
     * path of an index. Any other code is treated as a plain text item.
     */
    public static final int TYPE_PROGRESS = 4;
    public static final int TYPE_CHART = 3;

    /**
     * Size of every per-index array below, so item indices 0 to 15 can be stored;
     * loadOverlayOffsets and saveOverlayOffsets walk all sixteen slots regardless of how many
     * items exist.
     */
    public int overlayCount = 16;
    /**
     * Drag bookkeeping per item: the offset from the touch point to the window's top-left corner,
     * the corner's screen position at touch-down, and whether the current gesture has already
     * moved the window.
     */
    public float[] dragOffsetX = new float[overlayCount];
    public float[] dragOffsetY = new float[overlayCount];
    public float[] dragStartX = new float[overlayCount];
    public float[] dragStartY = new float[overlayCount];
    public boolean[] dragMoved = new boolean[overlayCount];
    /**
     * Window positions in overlay-window coordinates, read from the preferences x0 to x15 and y0
     * to y15, used as the layout x and y when windows are added and written back after each drag.
     */
    public int[] offsetX = new int[overlayCount];
    public int[] offsetY = new int[overlayCount];

    /**
     * Filled by createOverlays in item order, so position c in each of these three lists belongs
     * to item c, with the status-bar strip at position 10.
     */
    public ArrayList<View> overlayViews = new ArrayList<>(overlayCount);
    public ArrayList<TextView> valueViews = new ArrayList<>(overlayCount);
    public ArrayList<TextView> headerViews = new ArrayList<>(overlayCount);
    /**
     * Hold only the chart and progress widgets, in the order they were created; they are addressed
     * by per-type position, not by item index.
     */
    public ArrayList<OverlayChartView> chartViews = new ArrayList<>();
    public ArrayList<MyProgress> progressViews = new ArrayList<>();

    public ActivityManager activityManager = null;
    public BatteryManager batteryManager = null;
    public int textScale = 100;
    public boolean showAsNotification = false;
    public boolean noInteractive = false;
    /**
     * Both are milliseconds derived from a seconds preference and keep 1000 until a positive value
     * is read.
     */
    public int wmRefreshInterval = 1000;
    public int refreshInterval = 1000;

    public long lastRxBytes = 0;
    public long lastTxBytes = 0;

    public int sampleCount = 20;
    public int[] shownCpuFreqs = new int[sampleCount];
    public int[] cpuFreqs = new int[sampleCount];

    public ArrayList<Integer> cpuMinFreqs = new ArrayList<>();
    public ArrayList<Integer> cpuMaxFreqs = new ArrayList<>();

    public static boolean invertChargeSpeed = false;
    /**
     * Holds -1 until onCreate decodes charge_speed_unit_divider, then follows that preference
     * through the change listener.
     */
    public static int chargeSpeedUnitDivider = -1;

    public DisplayMetrics displayMetrics = new DisplayMetrics();
    public int lastOrientation = 0;
    /**
     * Values compared with statusbarAlign in computeStatusbarX; any other value, such as 1, picks
     * the centred position.
     */
    public int ALIGN_LEFT = 0;
    public int ALIGN_RIGHT = 2;
    /**
     * Status-bar strip geometry in pixels. statusbarHeight comes from the system dimension, the
     * offsets from preferences, and statusbarWidth starts at 0 and is subtracted in
     * computeStatusbarX.
     */
    public int statusbarOffsetX = 0;
    public int statusbarOffsetY = 0;
    public int statusbarAlign = 0;
    public int statusbarWidth = 0;
    public int statusbarHeight = 0;

    /**
     * Timer ticks arrive on the Timer's background thread; this handler is bound to the main
     * looper so checkOrientation and onUpdateTick, which touch views and the WindowManager, run on
     * the UI thread. The message content is ignored.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            checkOrientation();
            onUpdateTick();
        }
    };

    /**
     * Becomes true on the first battery broadcast and never returns to false while the service
     * lives.
     */
    public boolean batteryReceived = false;

    /**
     * Registered in onStartCommand for ACTION_BATTERY_CHANGED; since that broadcast is sticky,
     * registering delivers the current battery state right away and then again on every change.
     */
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBatteryChanged(context, intent);
        }
    };

    /**
     * Null until the first onStartCommand; registerScreenReceiver uses null as its
     * not-yet-registered test.
     */
    public ScreenReceiver screenReceiver = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through start
        // commands.
        return null;
    }

    /**
     * Reads every setting before creating windows: offsets, status bar height, alignment and
     * offsets must be loaded first because createOverlays positions the windows from them. The
     * preference listener is registered before createOverlays; until windows exist, the
     * view-updating branches of onSharedPreferenceChanged find empty lists and change fields only.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        shownCpuFreqs[0] = -1;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        defaultBackgroundColor = Color.rgb(60,60,60);
        defaultTextColor = Color.WHITE;

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // OutputOptions is initialised here only when OutputOptions.current is still null, so an
        // earlier initialisation in the same process is kept.
        if(OutputOptions.current == null) {
            OutputOptions.init(prefs);
        }

        if(prefs != null) {
            invertChargeSpeed = prefs.getBoolean("invert_charge_speed", false);
            chargeSpeedUnitDivider = DeviceUtils.decodeInt(prefs.getString(
                    "charge_speed_unit_divider", "0"));
        }

        tempInFahrenheit = prefs.getBoolean("temp_in_f_deg", false);
        deviceNoBattery = prefs.getBoolean("device_no_battery", false);
        showTraffic = prefs.getBoolean("show_traffic", false);

        useRoot = prefs.getBoolean("use_root", false);

        // Alignment, offsets and status bar height feed computeStatusbarX and computeStatusbarY,
        // which createOverlays calls, so they are read before it.
        statusbarAlign = getStatusbarAlign();
        statusbarOffsetX = prefs.getInt("statusbar_offset_x", 0);
        statusbarOffsetY = prefs.getInt("statusbar_offset_y", 0);

        loadStatusBarHeight();

        loadRefreshIntervalWm(prefs);
        loadRefreshInterval(prefs);

        prefs.registerOnSharedPreferenceChangeListener(this);

        loadOverlayOffsets();

        showAsNotification = prefs.getBoolean("show_as_notification", false);
        noInteractive = prefs.getBoolean("no_interactive", false);

        // Stored in a static field of CpuCountUtils before any overlay data is loaded.
        CpuCountUtils.defaultCpuCount = CpuCountUtils.countCpus();

        Context c = getBaseContext();

        // In notification mode no windows are created; overlayViews stays empty, which is the
        // condition later methods test before touching windows.
        if(!showAsNotification) {
            createOverlays(c);
        }
    }

    /**
     * Builds the foreground notification and calls startForeground with id 1, the same id
     * onDestroy cancels. In notification mode it first collects one header-and-text line per
     * enabled item into inboxStyle, with a placeholder line when none are enabled. The rest copies
     * the fields held by compatBuilder onto a platform Notification.Builder, calling each setter
     * only on API levels that provide it.
     */
    public void showForegroundNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String appName = getString(R.string.app_name);
        g inboxStyle = new g();
        if(showAsNotification) {
            int shown = 0;
            for(int idx = 0; idx < overlayCount; idx++) {
                if(isOverlayEnabled(idx, prefs)) {
                    String header = getHeaderText(idx, this);
                    // overlayData is one shared instance refilled for each item, so its text is
                    // read before the next loadOverlayData call overwrites it.
                    loadOverlayData(overlayData, idx, this, useRoot);
                    String line = header + ": " + overlayData.text;
                    if(line != null) {
                        inboxStyle.e.add(f.a(line));
                    }
                    shown++;
                }
            }
            // shown counts enabled items; zero would leave the inbox empty, so a single
            // placeholder line is added instead.
            if(shown < 1) {
                inboxStyle.e.add(f.a("Choose what will be show here!"));
            }
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW posts without sound. Creating a channel whose id already exists does
            // not reset the user's settings for it, so this can run on every start command.
            notificationManager.createNotificationChannel(new NotificationChannel("WOS_my_notify_ch",
                    "WOS_my_notify_ch_name", NotificationManager.IMPORTANCE_LOW));
        }
        Intent intent = new Intent(this, MainActivity.class);
        n stackBuilder = new n(this);
        stackBuilder.a(intent);
        // The list holds the intents added through stackBuilder.a; an empty list cannot yield a
        // PendingIntent, so the method stops with an exception instead of continuing.
        if(stackBuilder.b_4.isEmpty()) {
            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
        }
        ArrayList intentList = stackBuilder.b_4;
        Intent[] intents = (Intent[]) intentList.toArray(new Intent[intentList.size()]);
        // Only the first intent of the stack gets the task flags, so the tap opens MainActivity in
        // a fresh task above the home screen, replacing any existing task. FLAG_UPDATE_CURRENT
        // keeps one PendingIntent for request code 0 and replaces its extras.
        intents[0] = new Intent(intents[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        PendingIntent pendingIntent = PendingIntent.getActivities(stackBuilder.c, 0, intents,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE, null);
        f compatBuilder;
        // Both branches set the same channel, icon, title, text, content intent and m, which
        // setPriority later reads, to 0; only notification mode attaches inboxStyle.
        if(showAsNotification) {
            compatBuilder = new f(this, "WOS_my_notify_ch");
            compatBuilder.Q.icon = R.mipmap.ic_launcher;
            compatBuilder.e = f.a(appName);
            compatBuilder.f = f.a("Show overlays");
            compatBuilder.g = pendingIntent;
            compatBuilder.m = 0;
            compatBuilder.a(inboxStyle);
        } else {
            compatBuilder = new f(this, "WOS_my_notify_ch");
            compatBuilder.Q.icon = R.mipmap.ic_launcher;
            compatBuilder.e = f.a(appName);
            compatBuilder.f = f.a("Show overlays");
            compatBuilder.g = pendingIntent;
            compatBuilder.m = 0;
        }

        // Build the platform notification from the compat builder for each API level
        List<Bundle> actionExtras = new ArrayList<>();
        Bundle extras = new Bundle();
        Context context = compatBuilder.a;
        Notification.Builder builder;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the platform builder takes the channel id held in compatBuilder.K; older
            // levels have no channels.
            builder = new Notification.Builder(context, compatBuilder.K);
        } else {
            builder = new Notification.Builder(context);
        }
        Notification notification = compatBuilder.Q;
        // The base fields come from compatBuilder.Q, a Notification whose flag bits are split back
        // into the builder's boolean setters, for example FLAG_ONGOING_EVENT into setOngoing and
        // FLAG_AUTO_CANCEL into setAutoCancel.
        builder.setWhen(notification.when).setSmallIcon(notification.icon, notification.iconLevel)
                .setContent(notification.contentView).setTicker(notification.tickerText, compatBuilder.i)
                .setVibrate(notification.vibrate)
                .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
                .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                .setDefaults(notification.defaults)
                .setContentTitle(compatBuilder.e).setContentText(compatBuilder.f)
                .setContentInfo(compatBuilder.k).setContentIntent(compatBuilder.g)
                .setDeleteIntent(notification.deleteIntent)
                .setFullScreenIntent(compatBuilder.h,
                        (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                .setLargeIcon(compatBuilder.j).setNumber(compatBuilder.l)
                .setProgress(compatBuilder.t, compatBuilder.u, compatBuilder.v);
        // Before API 21 sound is set with a stream type; from 21 it is set further down with audio
        // attributes instead.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            builder.setSound(notification.sound, notification.audioStreamType);
        }
        builder.setSubText(compatBuilder.q).setUsesChronometer(compatBuilder.o).setPriority(compatBuilder.m);
        // From API 20 each entry of compatBuilder.b becomes a platform Notification.Action with
        // its icon, title, intent and extras keys; below 20 the value from j.a is gathered in
        // actionExtras and stored under android.support.actionExtras in the build step.
        for(e_2 action : compatBuilder.b) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                IconCompat iconCompat = action.a();
                Notification.Action.Builder actionBuilder;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From API 23 the action takes an Icon object; on 20 to 22 it takes a resource
                    // id, with 0 when there is no icon.
                    Icon icon = iconCompat != null ? iconCompat.toIcon() : null;
                    actionBuilder = new Notification.Action.Builder(icon, action.j, action.k);
                } else {
                    int iconRes = iconCompat != null ? iconCompat.getResId() : 0;
                    actionBuilder = new Notification.Action.Builder(iconRes, action.j, action.k);
                }
                l[] remoteInputs = action.c;
                if(remoteInputs != null) {
                    RemoteInput[] inputs = new RemoteInput[remoteInputs.length];
                    if(remoteInputs.length > 0) {
                        throw new NullPointerException();
                    }
                    for(RemoteInput input : inputs) {
                        actionBuilder.addRemoteInput(input);
                    }
                }
                Bundle actionBundle;
                if(action.a != null) {
                    actionBundle = new Bundle(action.a);
                } else {
                    actionBundle = new Bundle();
                }
                // Each option is written to the action's extras bundle on every level and also set
                // through the platform setter where the API level has one, so the value is present
                // either way.
                actionBundle.putBoolean("android.support.allowGeneratedReplies", action.e);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    actionBuilder.setAllowGeneratedReplies(action.e);
                }
                actionBundle.putInt("android.support.action.semanticAction", action.g);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    actionBuilder.setSemanticAction(action.g);
                }
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    actionBuilder.setContextual(action.h);
                }
                actionBundle.putBoolean("android.support.action.showsUserInterface", action.f);
                actionBuilder.addExtras(actionBundle);
                builder.addAction(actionBuilder.build());
                continue;
            }
            actionExtras.add(j.a(builder, action));
        }
        // extras is the bundle handed to the builder below API 24; from 24 compatBuilder.D is
        // passed directly with setExtras instead.
        Bundle builderExtras = compatBuilder.D;
        if(builderExtras != null) {
            extras.putAll(builderExtras);
        }
        // Below API 20 the platform builder has no group, sort key or local-only setters, so these
        // values travel in extras. With a group key, the true flag goes under isGroupSummary when
        // x is set and under useSideChannel otherwise.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            if(compatBuilder.z) {
                extras.putBoolean("android.support.localOnly", true);
            }
            String groupKey = compatBuilder.w;
            if(groupKey != null) {
                extras.putString("android.support.groupKey", groupKey);
                extras.putBoolean(compatBuilder.x ? "android.support.isGroupSummary"
                        : "android.support.useSideChannel", true);
            }
            String sortKey = compatBuilder.y;
            if(sortKey != null) {
                extras.putString("android.support.sortKey", sortKey);
            }
        }
        RemoteViews contentView = compatBuilder.H;
        RemoteViews bigContentView = compatBuilder.I;
        builder.setShowWhen(compatBuilder.n);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List people = i.a(i.a(compatBuilder.c), compatBuilder.T);
            if(people != null && !people.isEmpty()) {
                extras.putStringArray("android.people", (String[]) people.toArray(new String[people.size()]));
            }
        }
        // groupAlertBehavior decides in the build step whether sound and vibration are stripped;
        // below API 20 it stays GROUP_ALERT_ALL, which keeps them.
        int groupAlertBehavior;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            builder.setLocalOnly(compatBuilder.z).setGroup(compatBuilder.w)
                    .setGroupSummary(compatBuilder.x).setSortKey(compatBuilder.y);
            groupAlertBehavior = compatBuilder.O;
        } else {
            groupAlertBehavior = Notification.GROUP_ALERT_ALL;
        }
        RemoteViews headsUpContentView;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(compatBuilder.C).setColor(compatBuilder.E).setVisibility(compatBuilder.F)
                    .setPublicVersion(compatBuilder.G)
                    .setSound(notification.sound, notification.audioAttributes);
            List people;
            // Below API 28 the people list comes from i.a applied to compatBuilder.c and
            // compatBuilder.T; from 28 only T is used here, and the entries of c are added
            // separately further down.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                people = i.a(i.a(compatBuilder.c), compatBuilder.T);
            } else {
                people = compatBuilder.T;
            }
            if(people != null && !people.isEmpty()) {
                for(String person : (List<String>) people) {
                    builder.addPerson(person);
                }
            }
            headsUpContentView = compatBuilder.J;
            // When compatBuilder.d has entries, each is turned into a bundle by j.a and stored
            // under its list index as a string key, such as "0" and "1", inside invisible_actions
            // of the android.car.EXTENSIONS bundle. That bundle goes into compatBuilder.D and a
            // copy into extras, so it is present whichever bundle the API level uses.
            if(compatBuilder.d.size() > 0) {
                if(compatBuilder.D == null) {
                    compatBuilder.D = new Bundle();
                }
                Bundle carExtensions = compatBuilder.D.getBundle("android.car.EXTENSIONS");
                if(carExtensions == null) {
                    carExtensions = new Bundle();
                }
                Bundle carExtensionsCopy = new Bundle(carExtensions);
                Bundle invisibleActions = new Bundle();
                for(int idx = 0; idx < compatBuilder.d.size(); idx++) {
                    invisibleActions.putBundle(Integer.toString(idx), j.a(compatBuilder.d.get(idx)));
                }
                carExtensions.putBundle("invisible_actions", invisibleActions);
                carExtensionsCopy.putBundle("invisible_actions", invisibleActions);
                if(compatBuilder.D == null) {
                    compatBuilder.D = new Bundle();
                }
                compatBuilder.D.putBundle("android.car.EXTENSIONS", carExtensions);
                extras.putBundle("android.car.EXTENSIONS", carExtensionsCopy);
            }
        } else {
            headsUpContentView = null;
        }
        // From API 23 an Icon held in compatBuilder.S, when set, replaces the resource-id small
        // icon set earlier.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Icon smallIcon = compatBuilder.S;
            if(smallIcon != null) {
                builder.setSmallIcon(smallIcon);
            }
        }
        // From API 24 custom content, big and heads-up views are set on the builder; below 24 they
        // are assigned to the built Notification's fields in the build step.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setExtras(compatBuilder.D).setRemoteInputHistory(compatBuilder.s);
            if(compatBuilder.H != null) {
                builder.setCustomContentView(compatBuilder.H);
            }
            if(compatBuilder.I != null) {
                builder.setCustomBigContentView(compatBuilder.I);
            }
            if(compatBuilder.J != null) {
                builder.setCustomHeadsUpContentView(compatBuilder.J);
            }
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setBadgeIconType(compatBuilder.L).setSettingsText(compatBuilder.r)
                    .setShortcutId(compatBuilder.M).setTimeoutAfter(compatBuilder.N)
                    .setGroupAlertBehavior(compatBuilder.O);
            if(compatBuilder.B) {
                builder.setColorized(compatBuilder.A);
            }
            // A non-empty channel id hands sound, lights and vibration to the channel, so from API
            // 26 the builder's own values are cleared.
            if(!TextUtils.isEmpty(compatBuilder.K)) {
                builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
            }
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Each entry of compatBuilder.c is added through the value its a() method returns.
            for(k person : compatBuilder.c) {
                builder.addPerson(person.a());
            }
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            builder.setAllowSystemGeneratedContextualActions(compatBuilder.P);
            builder.setBubbleMetadata(null);
        }
        // When R is set, sound and vibration are removed and the group alert behaviour is taken
        // from x: children when x is set, otherwise summary. From API 26 an ungrouped notification
        // is put in the "silent" group, because group alert behaviour only applies to grouped
        // notifications.
        if(compatBuilder.R) {
            if(compatBuilder.x) {
                groupAlertBehavior = Notification.GROUP_ALERT_CHILDREN;
            } else {
                groupAlertBehavior = Notification.GROUP_ALERT_SUMMARY;
            }
            builder.setVibrate(null);
            builder.setSound(null);
            notification.defaults &= ~Notification.DEFAULT_SOUND;
            notification.defaults &= ~Notification.DEFAULT_VIBRATE;
            builder.setDefaults(notification.defaults);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if(TextUtils.isEmpty(compatBuilder.w)) {
                    builder.setGroup("silent");
                }
                builder.setGroupAlertBehavior(groupAlertBehavior);
            }
        }
        // Constructing the platform InboxStyle with the builder attaches it to that builder, so
        // the title and lines added here appear in the built notification; the summary text is
        // applied only when d is set.
        h style = compatBuilder.p;
        if(style != null) {
            g inbox = (g) style;
            Notification.InboxStyle platformStyle = new Notification.InboxStyle(builder)
                    .setBigContentTitle(inbox.b);
            if(inbox.d) {
                platformStyle.setSummaryText(inbox.c);
            }
            for(CharSequence line : inbox.e) {
                platformStyle.addLine(line);
            }
        }
        int sdk = Build.VERSION.SDK_INT;
        Notification built;
        // The labeled block lets each API branch leave early with break. From API 26 the
        // notification is used exactly as built. Below 26, falling through to the end (group set,
        // not a group summary, alert summary) also strips sound, vibration and their default bits.
        build: {
            if(sdk >= Build.VERSION_CODES.O) {
                built = builder.build();
            } else {
                // API 24 and 25: the builder already holds extras and custom views, so only the
                // group-alert handling runs after build.
                if(sdk >= Build.VERSION_CODES.N) {
                    built = builder.build();
                    if(groupAlertBehavior == Notification.GROUP_ALERT_ALL) {
                        break build;
                    }
                    // A group summary is silenced when only children should alert; the test after
                    // it lets only a grouped, non-summary notification with GROUP_ALERT_SUMMARY
                    // fall through to the stripping at the end of the block.
                    if(built.getGroup() != null && (built.flags & Notification.FLAG_GROUP_SUMMARY) != 0
                            && groupAlertBehavior == Notification.GROUP_ALERT_CHILDREN) {
                        built.sound = null;
                        built.vibrate = null;
                        built.defaults &= ~Notification.DEFAULT_SOUND;
                        built.defaults &= ~Notification.DEFAULT_VIBRATE;
                    }
                    if(built.getGroup() == null || (built.flags & Notification.FLAG_GROUP_SUMMARY) != 0
                            || groupAlertBehavior != Notification.GROUP_ALERT_SUMMARY) {
                        break build;
                    }
                } else if(sdk >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setExtras(extras);
                    built = builder.build();
                    if(contentView != null) {
                        built.contentView = contentView;
                    }
                    if(bigContentView != null) {
                        built.bigContentView = bigContentView;
                    }
                    if(headsUpContentView != null) {
                        built.headsUpContentView = headsUpContentView;
                    }
                    if(groupAlertBehavior == Notification.GROUP_ALERT_ALL) {
                        break build;
                    }
                    if(built.getGroup() != null && (built.flags & Notification.FLAG_GROUP_SUMMARY) != 0
                            && groupAlertBehavior == Notification.GROUP_ALERT_CHILDREN) {
                        built.sound = null;
                        built.vibrate = null;
                        built.defaults &= ~Notification.DEFAULT_SOUND;
                        built.defaults &= ~Notification.DEFAULT_VIBRATE;
                    }
                    if(built.getGroup() == null || (built.flags & Notification.FLAG_GROUP_SUMMARY) != 0
                            || groupAlertBehavior != Notification.GROUP_ALERT_SUMMARY) {
                        break build;
                    }
                } else {
                    // Below API 20 there is no group alert handling: action extras are added,
                    // custom views assigned, and the notification leaves the block as built.
                    if(sdk < Build.VERSION_CODES.KITKAT_WATCH) {
                        SparseArray<Bundle> actionExtrasArray = j.a(actionExtras);
                        if(actionExtrasArray != null) {
                            extras.putSparseParcelableArray("android.support.actionExtras", actionExtrasArray);
                        }
                        builder.setExtras(extras);
                        built = builder.build();
                        if(contentView != null) {
                            built.contentView = contentView;
                        }
                        if(bigContentView != null) {
                            built.bigContentView = bigContentView;
                        }
                        break build;
                    }
                    // Only API 20 reaches here: extras and custom views are applied, then the same
                    // group-alert handling as on later levels.
                    builder.setExtras(extras);
                    built = builder.build();
                    if(contentView != null) {
                        built.contentView = contentView;
                    }
                    if(bigContentView != null) {
                        built.bigContentView = bigContentView;
                    }
                    if(groupAlertBehavior == Notification.GROUP_ALERT_ALL) {
                        break build;
                    }
                    if(built.getGroup() != null && (built.flags & Notification.FLAG_GROUP_SUMMARY) != 0
                            && groupAlertBehavior == Notification.GROUP_ALERT_CHILDREN) {
                        built.sound = null;
                        built.vibrate = null;
                        built.defaults &= ~Notification.DEFAULT_SOUND;
                        built.defaults &= ~Notification.DEFAULT_VIBRATE;
                    }
                    if(built.getGroup() == null || (built.flags & Notification.FLAG_GROUP_SUMMARY) != 0
                            || groupAlertBehavior != Notification.GROUP_ALERT_SUMMARY) {
                        break build;
                    }
                }
                built.sound = null;
                built.vibrate = null;
                built.defaults &= ~Notification.DEFAULT_SOUND;
                built.defaults &= ~Notification.DEFAULT_VIBRATE;
            }
        }
        // compatBuilder.H, when set, becomes the content view once more after build on every API
        // level.
        if(compatBuilder.H != null) {
            built.contentView = compatBuilder.H;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && style != null) {
            compatBuilder.p.a();
        }
        // Inbox style values are also written into the built notification's extras:
        // android.summaryText only when d is set, android.title.big when b is not null, and the
        // style's class name under the compat template key.
        if(style != null) {
            Bundle notificationExtras = built.extras;
            if(notificationExtras != null) {
                if(style.d) {
                    notificationExtras.putCharSequence("android.summaryText", style.c);
                }
                CharSequence bigTitle = style.b;
                if(bigTitle != null) {
                    notificationExtras.putCharSequence("android.title.big", bigTitle);
                }
                notificationExtras.putString("androidx.core.app.extra.COMPAT_TEMPLATE",
                        "androidx.core.app.NotificationCompat$InboxStyle");
            }
        }
        // The id 1 is shared with notificationManager.cancel in onDestroy; calling startForeground
        // again with the same id replaces the shown notification.
        startForeground(1, built);
    }

    /**
     * Maps a transparency percent to an alpha value with integer arithmetic: 30 percent gives (100
     * - 30) * 255 / 100 = 17850 / 100 = 178, 0 percent gives 255 (opaque) and 100 percent gives 0
     * (invisible).
     */
    public int percentToAlpha(int percent) {
        return Math.round((100 - percent)*255/100);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if(key.equals("transparency")) {
            // Index 10 is skipped so the status-bar strip keeps the fully transparent background
            // createOverlays gave it.
            final int a = percentToAlpha(preferences.getInt(key, 50));
            for(int i = 0; i < overlayCount && i < overlayViews.size(); i++) {
                if(i != 10) {
                    View v = overlayViews.get(i);
                    v.getBackground().setAlpha(a);
                }
            }
        } else if(key.equals("text_scale")) {
            // Sizes are scaled relative to the previous scale in textScale, not the layout
            // defaults: a 20 px header at 100 becomes 30 px when set to 150, then 24 px when set
            // to 120 (30 * 120 / 150), matching 20 px at 120 percent. textScale is updated only
            // after the loop because the loop needs the old value.
            int scale = DeviceUtils.decodeInt(preferences.getString(key, "100"));
            for(int i = 0; i < overlayCount && i < valueViews.size(); i++) {
                TextView v = valueViews.get(i);
                TextView h = headerViews.get(i);
                if(h == null || v == null) continue;
                float size = h.getTextSize();
                float size2 = v.getTextSize();
                h.setTextSize(TypedValue.COMPLEX_UNIT_PX, size*scale / textScale);
                v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size2*scale / textScale);
            }
            textScale = scale;
        } else if(key.equals("background_color")) {
            // The transparency alpha is reapplied after each colour change, with the same
            // percent-to-alpha mapping, and index 10 is again left alone.
            final int a = percentToAlpha(preferences.getInt("transparency", 50));
            int color = preferences.getInt(key, defaultBackgroundColor);
            for(int i = 0; i < overlayCount && i < overlayViews.size(); i++) {
                if(i != 10) {
                    View v = overlayViews.get(i);
                    v.setBackgroundColor(color);
                    v.getBackground().setAlpha(a);
                }
            }
        } else if(key.equals("text_color")) {
            int color = preferences.getInt(key, defaultTextColor);
            for(int i = 0; i < overlayCount && i < valueViews.size(); i++) {
                TextView v = valueViews.get(i);
                v.setTextColor(color);
                TextView h = headerViews.get(i);
                h.setTextColor(color);
            }
        } else if(key.equals("invert_charge_speed")) {
            invertChargeSpeed = prefs.getBoolean("invert_charge_speed", false);
        } else if(key.equals("charge_speed_unit_divider")) {
            chargeSpeedUnitDivider = DeviceUtils.decodeInt(prefs.getString(
                    "charge_speed_unit_divider", "0"));
        } else if(key.equals("statusbar_align")) {
            // The strip is repositioned only when at least eleven windows exist, meaning overlays
            // were created and index 10 is present.
            statusbarAlign = getStatusbarAlign();
            if(overlayViews.size() <= 10) {
                return;
            }
            View v = overlayViews.get(10);
            updateOverlayPosition(v);
        } else if(key.equals("statusbar_offset_x")) {
            statusbarOffsetX = prefs.getInt(key, 0);
            if(overlayViews.size() <= 10) {
                return;
            }
            View v = overlayViews.get(10);
            updateOverlayPosition(v);
        } else if(key.equals("statusbar_offset_y")) {
            statusbarOffsetY = prefs.getInt(key, 0);
            if(overlayViews.size() <= 10) {
                return;
            }
            View v = overlayViews.get(10);
            updateOverlayPosition(v);
        } else if(key.startsWith("show_")) {
            // getOverlayIndex gives -1 for keys it does not map, such as show_as_notification, so
            // those only reach the show_traffic check. A newly enabled item has its data loaded
            // and text set before it is made visible, so its text is refreshed before it appears.
            int idx = getOverlayIndex(key);
            if(key.startsWith("show_traffic")) {
                showTraffic = prefs.getBoolean("show_traffic", false);
            }
            if(idx < 0) {
                return;
            }
            if(overlayViews.isEmpty()) {
                return;
            }
            if(!isOverlayEnabled(idx, preferences)) {
                if(overlayViews.size() > idx) {
                    overlayViews.get(idx).setVisibility(View.GONE);
                }
                return;
            }
            loadOverlayData(overlayData, idx, this, useRoot);
            setOverlayText(idx, overlayData.text, true);
            if(overlayViews.size() > idx) {
                overlayViews.get(idx).setVisibility(View.VISIBLE);
            }
        } else if(key.equals("cpu_temp_sensor")) {
            String idStr = preferences.getString(key, "");
            if(idStr == null || idStr.isEmpty()) {
                return;
            }
            // The sensor choice is decoded to an id; a non-positive id is accepted only when the
            // raw string is "-100", and in every accepted case the matching CPU temperature path
            // is looked up and logged.
            int id = OutputOptions.parseSensorId(idStr);
            if(id <= 0) {
                if(!idStr.equals("-100")) {
                    return;
                }
            }
            String path = OutputOptions.getCpuTempPath(id);
            Log.i(TAG, "cpuTempPath=" + path);
        } else if(key.equals("gpu_temp_sensor")) {
            String idStr = preferences.getString(key, "");
            if(idStr == null || idStr.isEmpty()) {
                return;
            }
            // Same acceptance rule as the CPU sensor branch, using the GPU path lookup.
            int id = OutputOptions.parseSensorId(idStr);
            if (id <= 0) {
                if (!idStr.equals("-100")) {
                    return;
                }
            }
            String path = OutputOptions.getGpuTempPath(id);
            Log.i(TAG, "gpuTempPath=" + path);
        } else if (key.equals("invert_charge_speed")) {
            invertChargeSpeed = preferences.getBoolean(key, false);
        } else if (key.equals("temp_in_f_deg")) {
            tempInFahrenheit = preferences.getBoolean(key, false);
        } else if (key.equals("device_no_battery")) {
            deviceNoBattery = preferences.getBoolean(key, false);
        } else if (key.equals("use_root")) {
            useRoot = preferences.getBoolean(key, false);
        } else if (key.equals("refresh_interval_wm")) {
            // Both reload through the same helpers onCreate uses, so a zero or negative value
            // leaves the previous interval in place.
            loadRefreshIntervalWm(prefs);
        } else if (key.equals("refresh_interval")) {
            loadRefreshInterval(prefs);
        }
    }

    /**
     * Maps a visibility key to the item index whose window it controls, for example show_pmic to 5
     * and show_statusbar to 10. Both GPU keys share index 6, and any other key gives -1.
     */
    public int getOverlayIndex(String key) {
        if(key.equals("show_cpu")) { return 0; }
        else if(key.equals("show_ram")) { return 1; }
        else if(key.equals("show_bat")) { return 2; }
        else if(key.equals("show_temp")) { return 3; }
        else if(key.equals("show_cpu_load")) { return 4; }
        else if(key.equals("show_gpu_load") || key.equals("show_gpu_freq")) {
            return 6;
        } else if(key.equals("show_pmic")) {
            return 5;
        } else if(key.equals("show_refresh_rate")) {
            return 7;
        } else if(key.equals("show_traffic")) {
            return 8;
        } else if(key.equals("show_cust")) {
            return 9;
        } else if(key.equals("show_statusbar")) {
            return 10;
        }
        return -1;
    }

    /**
     * Creates one window per item up to DeviceInfoApplication.getItemCount, then the anchor view.
     * Without overlay permission nothing is created and overlayViews stays empty. The view lists
     * are appended to, not cleared, and refreshOverlays calls this only while valueViews is empty.
     */
    public void createOverlays(Context ctx) {
        if(!DeviceUtils.canDrawOverlays(ctx)) {
            return;
        }

        int bg = prefs.getInt("background_color", defaultBackgroundColor);
        int color = prefs.getInt("text_color", defaultTextColor);
        int transparency = prefs.getInt("transparency", 50);
        int scale = DeviceUtils.decodeInt(prefs.getString("text_scale", "100"));
        boolean areaNoLimits = prefs.getBoolean("area_no_limits", false);

        int a = percentToAlpha(transparency);

        DeviceInfoApplication app = DeviceInfoApplication.instance;
        int count = app.getItemCount();
        LayoutInflater inflater = LayoutInflater.from(ctx);

        for(int c = 0; c < count; c++) {
            // t stays 0, a plain text item, for indices up to 10; only later indices ask
            // DeviceInfoApplication for a custom type.
            int t = 0;

                if(c > 10) {
                    t = app.getCustomType(c);
                }
                boolean statusBar = c == 10;
                boolean custom = t == TYPE_PROGRESS;
            // Index 10 gets the status-bar layout, progress types the progress layout, chart types
            // the chart layout, and anything else a text layout whose variant depends on
            // area_no_limits. Progress and chart widgets are added to their own lists here, which
            // fixes the per-type order the value setters rely on.
            View v = null;
            if(statusBar) {
                v = inflater.inflate(R.layout.overlay_view_layout_statusbar,
                        null, false);
            } else if(custom) {
                v = inflater.inflate(R.layout.overlay_progress_layout,
                        null, false);
                MyProgress p = v.findViewById(R.id.progressBar);
                progressViews.add(p);
            } else {
                boolean isChart = t == TYPE_CHART;
                if(isChart) {
                    v = inflater.inflate(R.layout.overlay_chart_layout,
                            null, false);
                    OverlayChartView chart = v.findViewById(R.id.chartView);
                    chartViews.add(chart);
                } else {
                    v = inflater.inflate(areaNoLimits ? R.layout.overlay_view_layout_status :
                                    R.layout.overlay_view_layout,
                            null, false);
                }
            }
            overlayViews.add(v);
            TextView tvHeader = v.findViewById(R.id.headerView);
            TextView tvValue = v.findViewById(R.id.textView);
            // With area_no_limits only the value text shows; headers are hidden.
            if(areaNoLimits) {
                tvHeader.setVisibility(View.GONE);
            }
            float size = tvHeader.getTextSize();
            float size2 = tvValue.getTextSize();

            // Layout text sizes are in pixels and scaled by the percent preference, so a 40 px
            // value text at scale 125 becomes 50 px. textScale records this scale so later
            // text_scale changes scale relative to it.
            tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, size*scale / 100.0f);
            tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, size2*scale / 100.0f);

            textScale = scale;

            String header = getHeaderText(c, ctx);
            tvHeader.setText(header);

            boolean enabled = isOverlayEnabled(c, prefs);
            String text = "";
            if(enabled) {
                loadOverlayData(overlayData, c, this, useRoot);
                text = overlayData.text;
                // Chart items keep an empty value text even when enabled; their values go to the
                // OverlayChartView through the value setters.
                if(t != TYPE_CHART) {
                    tvValue.setText(text);
                } else {
                    tvValue.setText("");
                }
            } else {
                tvValue.setText("");
            }
            valueViews.add(tvValue);
            headerViews.add(tvHeader);

            v.setOnTouchListener(this);
            v.setOnClickListener(this);

            v.setBackgroundColor(bg);
            tvHeader.setTextColor(color);
            tvValue.setTextColor(color);
            // The status-bar strip always gets alpha 0, as does every window when area_no_limits
            // and no_interactive are both on; otherwise the transparency preference decides.
            // Disabled items are still created and added but kept GONE, so a later show_ change
            // only toggles visibility.
            if(!(areaNoLimits && noInteractive) && !statusBar) {
                v.getBackground().setAlpha(a);
            } else {
                v.getBackground().setAlpha(0);
            }
            if(!enabled) {
                v.setVisibility(View.GONE);
            }
        }

        int layoutFlag;
        // TYPE_APPLICATION_OVERLAY is required from API 26 for app overlay windows; older levels
        // use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutFlag = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // NOT_FOCUSABLE and NOT_TOUCH_MODAL leave key input and touches outside the window to
        // whatever is underneath; no_interactive adds NOT_TOUCHABLE, so touches pass through the
        // windows entirely.
        int touchFlag = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        if (areaNoLimits) {
            touchFlag |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }
        if (noInteractive) {
            touchFlag |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutFlag,
                touchFlag,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;

        // The status-bar strip ignores no_interactive and always gets FLAG_LAYOUT_NO_LIMITS, which
        // lets the negative y from computeStatusbarY place it over the system status bar.
        WindowManager.LayoutParams params2 = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutFlag,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params2.gravity = Gravity.LEFT | Gravity.TOP;

        // Orientation and display metrics are captured before the strip's position is computed;
        // checkOrientation compares against lastOrientation to detect a rotation.
        lastOrientation = getOrientation();
        updateDisplayMetrics();
        int x = computeStatusbarX();
        int y = computeStatusbarY();

        // Each window is added at its saved offset, except index 10, which takes the computed
        // strip position.
        for(int i = 0; i < count; i++) {
            if(i == 10) {
                params2.x = x;
                params2.y = y;
                windowManager.addView(overlayViews.get(i), params2);
            } else {
                params.x = offsetX[i];
                params.y = offsetY[i];
                windowManager.addView(overlayViews.get(i), params);
            }
        }

        // Zero-sized view used as the origin for dragged overlay positions
        anchorView = new View(this);
        // Added with the same window type and LEFT and TOP gravity as the items, at x 0 and y 0,
        // so its screen location is where an item with offset 0,0 sits.
        WindowManager.LayoutParams params3 = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutFlag,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params3.gravity = Gravity.LEFT | Gravity.TOP;
        params3.x = 0;
        params3.y = 0;
        params3.width = 0;
        params3.height = 0;
        windowManager.addView(anchorView, params3);
    }

    public String getHeaderText(int c, Context ctx) {
        return "HEADER";
    }

    /**
     * Refreshes the text of every enabled item, creating the windows first when none exist.
     * Headers are rewritten only for index 9 and custom chart or progress items; other items keep
     * the header set at creation.
     */
    public void refreshOverlays(Context ctx) {
        if(valueViews.isEmpty()) {
            createOverlays(ctx);
        }

        DeviceInfoApplication app = DeviceInfoApplication.instance;
        int count = app.getItemCount();

        for(int c = 0; c < count; c++) {
            int t = 0;

            if(c > 10) {
                t = app.getCustomType(c);
            }

            if(!isOverlayEnabled(c, prefs)) {
                continue;
            }

            // The load result decides in setOverlayText whether a plain text item is updated; on
            // failure it keeps its last text.
            boolean success = loadOverlayData(overlayData, c, this, useRoot);
            String text = overlayData.text;
            boolean needUpdateHeader = c == 9 ||
                    t == TYPE_CHART || t == TYPE_PROGRESS;
            if(needUpdateHeader) {
                String header = getHeaderText(c, ctx);
                if (headerViews != null && c < headerViews.size()) {
                    headerViews.get(c).setText(header);
                }
            }
            setOverlayText(c, text, success);
        }
    }

    /**
     * Writes an item's value text according to its type. Chart items never receive text. Progress
     * items always take the text, even after a failed load, and their value label's visibility
     * follows whether the text is non-empty through DeviceUtils.toVisibility. Other items change
     * only when success is true, so a failed load leaves the previous reading on screen. Indices
     * beyond valueViews are ignored.
     */
    public void setOverlayText(int c, String text, boolean success) {
        boolean canSet = true;
        int t = 0;
        if(c > 10) {
            DeviceInfoApplication app = DeviceInfoApplication.instance;
            t = app.getCustomType(c);
        }
        final boolean isChart = t == TYPE_CHART;
        if(isChart) {
            canSet = false;
        } else {
            boolean isProgress = t == TYPE_PROGRESS;
            if(isProgress) {
                boolean show = text != null && !text.isEmpty();
                if(c < valueViews.size()) {
                    TextView tvValue = valueViews.get(c);
                    tvValue.setText(text);
                    int vis = DeviceUtils.toVisibility(show);
                    tvValue.setVisibility(vis);
                }
                canSet = false;
            }
        }
        if(success && canSet) {
            if(c < valueViews.size()) {
                TextView tvValue = valueViews.get(c);
                tvValue.setText(text);
            }
        }
    }

    /**
     * Like setOverlayValue but with a caller-supplied range: progress items place the value within
     * min and max through setProgressFromRange, and chart items append it and take both bounds.
     */
    public void updateOverlayValue(int prefix, int value, int min, int max) {
        if(prefix <= 10) return;
        DeviceInfoApplication app = DeviceInfoApplication.instance;
        int t = app.getCustomType(prefix);
        int typeIndex = app.countTypeEntries(prefix, t);
        if(t == TYPE_PROGRESS) {
            if(typeIndex < progressViews.size()) {
                MyProgress p = progressViews.get(typeIndex);
                p.setProgressFromRange(value, min, max);
            }
        } else if(t == TYPE_CHART) {
            if(typeIndex < chartViews.size()) {
                OverlayChartView c = chartViews.get(typeIndex);
                setChartValues(c, value, min, max);
            }
        }
    }

    /**
     * Appends the point first, then sets both bounds, so the chart carries the bounds of the
     * latest call; a null chart is ignored.
     */
    public void setChartValues(OverlayChartView c, int value, int min, int max) {
        if(c == null) return;
        c.addValue(value);
        c.setMinValueY(min);
        c.setMaxValueY(max);
    }

    /**
     * Sets all bars of a progress item at once from parallel value, minimum and maximum lists;
     * chart items and indices 10 and below are ignored.
     */
    public void updateProgressSeries(int prefix, int[] values, ArrayList<Integer> mins,
                                ArrayList<Integer> maxs) {
        if(prefix <= 10) return;
        DeviceInfoApplication app = DeviceInfoApplication.instance;
        int t = app.getCustomType(prefix);
        int typeIndex = app.countTypeEntries(prefix, t);
        if(t == TYPE_PROGRESS) {
            if(typeIndex < progressViews.size()) {
                MyProgress p = progressViews.get(typeIndex);
                p.setBarProgress(values, mins, maxs);
            }
        }
    }

    /**
     * Registered for screen on, screen off and user present. Screen on restarts ticking with stop
     * then start so only one Timer runs; screen off stops ticking until the next screen on. User
     * present matches neither branch.
     */
    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                stopTimer();
                startTimer();
            }
            else if (action.equals(Intent.ACTION_SCREEN_OFF))
            {
                Log.i(TAG, "SCREEN OFF");
                stopTimer();
            }
        }
    }

    public void registerScreenReceiver() {
        // A repeated start command keeps the receiver that the first one registered.
        if (screenReceiver != null) {
            return;
        }
        screenReceiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, filter);
    }

    /**
     * BatteryInfo parses each battery broadcast; batteryReceived records that at least one has
     * arrived.
     */
    public void onBatteryChanged(Context context, Intent intent) {
        boolean wasReceived = batteryReceived;
        BatteryInfo.loadFromIntent(intent);
        if(!wasReceived) {
            batteryReceived = true;
        }
    }

    /**
     * The TimerTask runs on the Timer's own thread and only posts an empty Message, so all work
     * happens on the main thread through uiHandler. The first run comes after 1000 ms and then
     * every 1000 ms; both callers stop any earlier Timer first.
     */
    public void startTimer() {
        try {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message m = Message.obtain();
                    uiHandler.sendMessage(m);
                }
            };
            timer = new Timer();
            timer.schedule(timerTask, 1000, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling ends the Timer's thread after any task in progress, and purge drops cancelled
     * tasks. The field keeps the cancelled instance, and cancelling an already cancelled Timer has
     * no effect, so repeated calls are harmless.
     */
    public void stopTimer() {
        if (timer != null) {
            try {
                timer.cancel();
                timer.purge();
            }
            catch (IllegalArgumentException e) {
                //swallow
            }
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onDestroy() {
        // Each unregister is wrapped because unregisterReceiver throws IllegalArgumentException
        // for a receiver that is not registered, as when no start command ran before destruction.
        stopTimer();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        try {
            unregisterReceiver(batteryReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(screenReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        removeOverlays();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
        super.onDestroy();
    }

    /**
     * Runs on every start request. The notification goes first so the service is in the foreground
     * before other work. The battery receiver is unregistered before registering again, so
     * repeated start commands leave one registration; the first attempt fails quietly because
     * nothing is registered yet.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showForegroundNotification();
        registerScreenReceiver();
        // A repeated start command keeps a single timer, as the screen-on path does.
        stopTimer();
        startTimer();
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            // not registered yet
        }
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Touch-down records the window's screen corner and its offset from the finger; each move
     * places the corner at finger plus offset, converted to window coordinates by subtracting the
     * anchor's screen position. Example: a window at (100, 300) touched at (130, 320) gives offset
     * (-30, -20); moving the finger to (200, 400) puts the corner at (170, 380), and with the
     * anchor at (0, 63) the layout position becomes (170, 317).
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if(noInteractive) {
            return false;
        }
        // Finds which item owns the touched view; an unmatched view falls back to index 0.
        int idx = 0;
        for(; idx < overlayCount; idx++) {
            if(view == overlayViews.get(idx)) {
                break;
            }
        }
        if(idx >= overlayCount) {
            idx = 0;
        }
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            dragMoved[idx] = false;
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            dragStartX[idx] = location[0];
            dragStartY[idx] = location[1];
            dragOffsetX[idx] = dragStartX[idx] - rawX;
            dragOffsetY[idx] = dragStartY[idx] - rawY;
        } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
            int[] anchorLocation = new int[2];
            anchorView.getLocationOnScreen(anchorLocation);
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            int newX = (int) (dragOffsetX[idx] + rawX);
            int newY = (int) (dragOffsetY[idx] + rawY);
            // Until the window has moved in this gesture, a move that keeps the corner within 1 px
            // of its start is ignored, so slight jitter during a tap does not start a drag.
            if(Math.abs(newX - dragStartX[idx]) < 1.0f && Math.abs(newY - dragStartY[idx]) < 1.0f
                    && !dragMoved[idx]) {
                return false;
            }
            params.x = newX - anchorLocation[0];
            params.y = newY - anchorLocation[1];
            offsetX[idx] = params.x;
            offsetY[idx] = params.y;
            windowManager.updateViewLayout(view, params);
            dragMoved[idx] = true;
        } else if(event.getAction() == MotionEvent.ACTION_UP && dragMoved[idx]) {
            saveOverlayOffsets();
            return true;
        }
        return false;
    }

    /**
     * Removes each item window, logging failures such as a view that is not attached, and then
     * removes the anchor view.
     */
    public void removeOverlays() {
        if(!overlayViews.isEmpty()) {
            int size = overlayViews.size();
            for(int i = 0; i < size; i++) {
                View v = overlayViews.get(i);
                if(v != null) {
                    try {
                        windowManager.removeView(v);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (anchorView != null) {
            windowManager.removeView(anchorView);
            try {
                windowManager.removeView(anchorView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onUpdateTick() {

    }

    /**
     * Returns Configuration.orientation, such as ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE;
     * checkOrientation compares it by value.
     */
    public int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    /**
     * Output slot refilled by each loadOverlayData call; text is what setOverlayText and the
     * notification lines display.
     */
    public class OverlayData {
        public String text;
        public boolean enabled;
    }

    public OverlayData overlayData = new OverlayData();

    /**
     * The stored value is in seconds and converted to milliseconds, so "2" gives 2000; zero or
     * negative values leave the previous interval unchanged.
     */
    public void loadRefreshInterval(SharedPreferences prefs) {
        int interval = DeviceUtils.decodeInt(prefs.getString("refresh_interval", "1"));
        if(interval > 0) {
            refreshInterval = 1000*interval;
        }
    }

    public void loadRefreshIntervalWm(SharedPreferences prefs) {
        int interval = DeviceUtils.decodeInt(prefs.getString("refresh_interval_wm", "1"));
        if(interval > 0) {
            wmRefreshInterval = 1000*interval;
        }
    }

    /**
     * Read as a string preference and decoded to an integer, which computeStatusbarX compares with
     * ALIGN_LEFT and ALIGN_RIGHT.
     */
    public int getStatusbarAlign() {
        return DeviceUtils.decodeInt(prefs.getString("statusbar_align", "0"));
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; a missing resource gives id 0
     * and a height of 0.
     */
    public int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public void loadStatusBarHeight() {
        try {
            statusbarHeight = getStatusBarHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys are "x" or "y" followed by the index, such as x3 and y3 for item 3; a missing key gives
     * 0, the anchor's origin.
     */
    public void loadOverlayOffsets() {
        for(int i = 0; i < overlayCount; i++) {
            int x = prefs.getInt("x" + i, 0);
            int y = prefs.getInt("y" + i, 0);
            offsetX[i] = x;
            offsetY[i] = y;
        }
    }

    /**
     * Writes all sixteen slots through one editor and applies them asynchronously; changed keys
     * also reach onSharedPreferenceChanged, where no branch matches names like x3.
     */
    public void saveOverlayOffsets() {
        SharedPreferences.Editor editor = prefs.edit();
        for(int i = 0; i < overlayCount; i++) {
            editor.putInt("x" + i, offsetX[i]);
            editor.putInt("y" + i, offsetY[i]);
        }
        editor.apply();
    }

    // Repositions the status bar overlay after a rotation
    public void checkOrientation() {
        if(overlayViews.isEmpty()) {
            return;
        }
        int orientation = getOrientation();
        if(lastOrientation != orientation) {
            try {
                View v = overlayViews.get(10);
                // A hidden strip returns before lastOrientation is updated, so the rotation is
                // handled on a later tick once the strip is visible. An exception, such as when
                // fewer than eleven windows exist, is logged and likewise leaves lastOrientation
                // unchanged, so the check repeats.
                if(v.getVisibility() == View.GONE) {
                    return;
                }
                updateDisplayMetrics();
                updateOverlayPosition(v);
                lastOrientation = orientation;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills displayMetrics with the current size of the default display; width and height swap
     * after a rotation, which is why checkOrientation refreshes them before repositioning.
     */
    public void updateDisplayMetrics() {
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
    }

    /**
     * Changes x and y on the window's own layout params and applies them; failures, such as a
     * window not attached to the WindowManager, are logged.
     */
    public void updateOverlayPosition(View overlay) {
        WindowManager.LayoutParams params  = (WindowManager.LayoutParams) overlay.getLayoutParams();

        int x = computeStatusbarX();
        int y = computeStatusbarY();
        params.x = x;
        params.y = y;
        try {
            windowManager.updateViewLayout(overlay, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The margin is a third of the shorter side. On a 1080 by 2400 display with statusbarWidth 0
     * and offset 20, the margin is 360; centred x is 540 + 20 = 560, left x is 360 + 20 = 380, and
     * right x is 1080 - 0 - 360 - 20 = 700, because right alignment subtracts the offset and
     * returns directly.
     */
    public int computeStatusbarX() {
        final int margin = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)/3;
        int x = displayMetrics.widthPixels/2 - statusbarWidth;
        if(statusbarAlign == ALIGN_LEFT) {
            x = margin;
        } else if(statusbarAlign == ALIGN_RIGHT) {
            return displayMetrics.widthPixels - statusbarWidth/2 - margin - statusbarOffsetX;
        }
        x += statusbarOffsetX;
        return x;
    }
    /**
     * Starts above the top of the screen by two thirds of the status bar height: with a 63 px bar,
     * 63 / 3 - 63 = -42, then the y offset is added.
     */
    public int computeStatusbarY() {
        int y = statusbarHeight/3 - statusbarHeight;
        y += statusbarOffsetY;
        return y;
    }

    public boolean isOverlayEnabled(int idx, SharedPreferences prefs) {
        return false;
    }

    public boolean loadOverlayData(OverlayData data, int c, Context ctx,
                                    boolean useRoot) {
        return true;
    }
}

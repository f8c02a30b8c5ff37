package b.h.d;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.ArrayList;

/**
 * Stand-in for AndroidX core's NotificationCompat.Builder under its short name: a plain holder of
 * a notification's parts, each starting at a fresh builder's value. Its caller builds the platform
 * notification from them.
 */
public class f {
    private static final int MAX_TEXT_LENGTH = 5 * 1024;

    public Context a;
    /** Actions. */
    public ArrayList<e_2> b = new ArrayList<>();
    /** People. */
    public ArrayList<k> c = new ArrayList<>();
    /** Invisible actions. */
    public ArrayList<e_2> d = new ArrayList<>();
    /** Content title. */
    public CharSequence e;
    /** Content text. */
    public CharSequence f;
    /** Content intent. */
    public PendingIntent g;
    /** Full-screen intent. */
    public PendingIntent h;
    /** Ticker view. */
    public RemoteViews i;
    /** Large icon. */
    public Bitmap j;
    /** Content info. */
    public CharSequence k;
    /** Number. */
    public int l;
    /** Priority. */
    public int m;
    /** Shows the time. */
    public boolean n = true;
    /** Uses a chronometer. */
    public boolean o;
    /** Style, or null. */
    public h p;
    /** Sub text. */
    public CharSequence q;
    /** Settings text. */
    public CharSequence r;
    /** Remote input history. */
    public CharSequence[] s;
    /** Progress maximum, progress and whether it is indeterminate. */
    public int t;
    public int u;
    public boolean v;
    /** Group key. */
    public String w;
    /** Group summary. */
    public boolean x;
    /** Sort key. */
    public String y;
    /** Local only. */
    public boolean z;
    /** Colorized, and whether that was set. */
    public boolean A;
    public boolean B;
    /** Category. */
    public String C;
    /** Extras, or null. */
    public Bundle D;
    /** Colour. */
    public int E;
    /** Visibility. */
    public int F;
    /** Public version. */
    public Notification G;
    /** Custom content, big content and heads-up views. */
    public RemoteViews H;
    public RemoteViews I;
    public RemoteViews J;
    /** Channel id. */
    public String K;
    /** Badge icon type. */
    public int L;
    /** Shortcut id. */
    public String M;
    /** Timeout in milliseconds (0 = none). */
    public long N;
    /** Group alert behaviour. */
    public int O;
    /** Allows system-generated contextual actions. */
    public boolean P = true;
    /** The notification holding the remaining fields (icon, when, sound, flags ...). */
    public Notification Q = new Notification();
    /** Silent. */
    public boolean R;
    /** Small icon as an Icon, or null. */
    public Icon S;
    /** People as URIs. */
    public ArrayList<String> T = new ArrayList<>();

    public f(Context context, String channelId) {
        a = context;
        K = channelId;
        Q.when = System.currentTimeMillis();
        Q.audioStreamType = Notification.STREAM_DEFAULT;
    }

    /** The text cut to at most 5120 characters; null stays null. */
    public static CharSequence a(CharSequence text) {
        if (text != null && text.length() > MAX_TEXT_LENGTH) {
            return text.subSequence(0, MAX_TEXT_LENGTH);
        }
        return text;
    }

    /** Sets the style. */
    public f a(h style) {
        p = style;
        return this;
    }
}

package b.h.d;

import android.app.Person;

/** Stand-in for AndroidX core's Person under its short name: a name and a URI, each or null. */
public class k {
    public final CharSequence name;
    public final String uri;

    public k(CharSequence name, String uri) {
        this.name = name;
        this.uri = uri;
    }

    /** The platform person (API 28+). */
    public Person a() {
        return new Person.Builder().setName(name).setUri(uri).build();
    }
}

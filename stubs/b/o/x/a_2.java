package b.o.x;

import android.os.Bundle;

import androidx.navigation.NavController;

import b.o.j;

/** Stand-in for AndroidX Navigation's destination-changed listener under its short name. */
public interface a_2 {
    void a(NavController controller, j destination, Bundle arguments);
}

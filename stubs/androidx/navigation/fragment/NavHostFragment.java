package androidx.navigation.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;

import b.o.j;
import b.o.k;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import ru.cylenex.devinfooverlay.R;

/**
 * Stand-in for AndroidX Navigation's NavHostFragment: reads its graph (app:navGraph, an XML
 * resource: a <navigation app:startDestination> root with <fragment android:id android:name
 * android:label> children), shows the start destination's fragment in its child manager as the
 * primary navigation fragment, and records it on its NavController. Its root view carries the
 * controller as a tag for a.a.a.a.a_2.b(View).
 */
public class NavHostFragment extends Fragment {
    private static final String KEY_GRAPH = "nav_graph_id";

    private int graphId;
    private NavController navController;

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavHostFragment);
        graphId = a.getResourceId(R.styleable.NavHostFragment_navGraph, 0);
        a.recycle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation onCreate runs before onInflate, so the graph id comes from the state.
        if (savedInstanceState != null) {
            graphId = savedInstanceState.getInt(KEY_GRAPH);
        }
        navController = new NavController();
        if (graphId == 0) {
            return;
        }
        k graph = readGraph(graphId);
        navController.d = graph;
        j start = graph.a(graph.k);
        // After re-creation the child manager restores the fragment itself.
        if (savedInstanceState == null) {
            Fragment fragment = getChildFragmentManager().getFragmentFactory()
                    .instantiate(requireContext().getClassLoader(), start.className);
            getChildFragmentManager().beginTransaction()
                    .add(getId(), fragment)
                    .setPrimaryNavigationFragment(fragment)
                    .commit();
        }
        navController.navigate(start, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The child fragments go into this view, which has the fragment's own id.
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setId(getId());
        root.setTag(R.id.nav_controller_view_tag, navController);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_GRAPH, graphId);
    }

    private k readGraph(int resId) {
        Resources res = getResources();
        XmlResourceParser parser = res.getXml(resId);
        k graph = null;
        try {
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                boolean isGraph = "navigation".equals(parser.getName());
                j destination = isGraph ? new k() : new j();
                TypedArray a = res.obtainAttributes(parser, R.styleable.NavDestination);
                destination.d = a.getResourceId(R.styleable.NavDestination_android_id, 0);
                destination.className = a.getString(R.styleable.NavDestination_android_name);
                destination.label = a.getText(R.styleable.NavDestination_android_label);
                if (isGraph) {
                    graph = (k) destination;
                    graph.k = a.getResourceId(R.styleable.NavDestination_startDestination, 0);
                } else {
                    graph.children.add(destination);
                }
                a.recycle();
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException("Cannot read navigation graph " + res.getResourceName(resId), e);
        } finally {
            parser.close();
        }
        return graph;
    }
}

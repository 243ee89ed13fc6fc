/*
 * Drives the app inside Robolectric as a person would. It starts the backend, opens the activity
 * of the package's launch intent, then alternates run() with taps on the views named in
 * start.taps. run() advances the main looper in 50 ms steps and follows every activity start and
 * finish. open() builds each activity with setup() and pushes its controller on stack, whose top
 * is the screen that show() names and that run() pauses or restores. show() prints the texts of
 * the visible window roots through texts() and draws them into one numbered PNG. find() looks up
 * each tap's id, from the last registered window back to the first.
 */
package cn.selbelor.hongtaiyang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.Backend;

/**
 * The program's start, with Robolectric as its host (not part of the test suite):
 *   mvn -B test -Dtest=StartApp [-Dstart.taps=btn_sure] [-Dstart.seconds=4]
 * starts the backend stand-in, launches the launcher activity the way a launcher does, lets the app's own
 * delays run and follows every activity it starts; for each screen it prints the texts of the shown windows
 * and saves a screenshot in target/screens/. start.taps names views to tap, one after the other, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Controllers of the activities opened so far, bottom to top; the last entry is the screen in
     * front, and run() never pops the bottom entry.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Counts the screenshots; the pre-increment in show() makes the first file start with 1, so
     * the files sort in the order they were taken.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        // Started before the launch so the app's first network calls reach it; the finally stops
        // it even when a step throws.
        Backend backend = Backend.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Seconds of app time to run after the launch and after each tap; the system property
            // start.seconds overrides the default of 4.
            long seconds = Long.getLong("start.seconds", 4);
            // The launch intent is the one a launcher fires for this package; open() resolves it
            // to an activity class.
            open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            run(seconds);
            // With no start.taps, split gives one empty string, which the isEmpty check skips; a
            // value such as "a,,b" likewise skips the empty middle entry.
            for (String tap : System.getProperty("start.taps", "").split(",")) {
                if (tap.isEmpty()) continue;
                // The name is looked up among the app's own id resources; a view that is not shown
                // at this moment is reported and skipped rather than failing the run.
                View v = find(app.getResources().getIdentifier(tap, "id", app.getPackageName()));
                System.out.println("[start] tap " + tap + (v == null ? ": not shown" : ""));
                if (v != null) v.performClick();
                run(seconds);
            }
        } finally {
            backend.stop();
        }
    }

    /** Runs the main looper for the given seconds of app time (real time too, for network answers). */
    private void run(long seconds) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // seconds * 20 steps of 50 ms give the app time, e.g. 4 seconds is 80 steps; the 10 ms
        // sleep in each step lets answers arriving on other threads reach the looper, so 4 seconds
        // also take at least 0.8 s of real time.
        for (int step = 0; step < seconds * 20; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            Intent next;
            // Every started activity is drained here: show() first records the screen being left,
            // then the new activity is opened on top, and the one below is paused, stopped and
            // hidden so that show() and find() skip its window.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                ActivityController<? extends Activity> prev = stack.isEmpty() ? null : stack.get(stack.size() - 1);
                show();
                open(next);
                if (prev != null) {
                    prev.pause().stop();
                    prev.get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
                }
            }
            // Finished activities are popped from the top and destroyed, and the one beneath is
            // restarted, resumed and made visible again; the size check keeps the bottom entry, so
            // show() always has a top activity to name.
            while (stack.size() > 1 && stack.get(stack.size() - 1).get().isFinishing()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                stack.get(stack.size() - 1).restart().resume().get().getWindow().getDecorView().setVisibility(View.VISIBLE);
            }
        }
        // A last screenshot after the whole span, so the state reached after the final tap is
        // printed and saved too.
        show();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        // An explicit intent names its component; an implicit one, such as a launch or a link, is
        // resolved through the package manager.
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            cn = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        }
        System.out.println("[start] open " + cn.getShortClassName());
        // The class is loaded by name so any resolved activity can be built; setup() takes it
        // through create, start, postCreate, resume and visible before its controller is pushed.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Prints the texts of the shown windows and saves them, drawn bottom to top, as a PNG. */
    private void show() throws Exception {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        for (String name : g.getViewRootNames()) {
            View v = g.getRootView(name);
            // Only roots that are shown and already laid out count, so no zero-width window sets
            // the bitmap size.
            if (v != null && v.isShown() && v.getWidth() > 0) roots.add(v);
        }
        // activity windows below the dialogs and popups over them
        roots.sort(java.util.Comparator.comparingInt(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type));
        // Names the top of the stack, so show() relies on at least one activity having been
        // opened.
        System.out.println("[start] screen: " + stack.get(stack.size() - 1).get().getClass().getSimpleName());
        for (View root : roots) texts(root);
        try {
            // After the sort, the first root has the lowest window type and sets the bitmap size;
            // with no roots, get(0) throws and the catch below only logs it.
            View base = roots.get(0);
            Bitmap out = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(out);
            for (View v : roots) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
                // A window that asks to dim what lies behind it darkens everything drawn so far,
                // e.g. a dimAmount of 0.6 gives an alpha of 153.
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    c.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
                }
                android.graphics.Rect at = new android.graphics.Rect();
                // Each window is placed in the bitmap by its gravity and x/y offsets; a gravity of
                // 0 falls back to top-start, so an activity window lands at the origin.
                Gravity.apply(lp.gravity == 0 ? Gravity.TOP | Gravity.START : lp.gravity, v.getWidth(), v.getHeight(),
                        new android.graphics.Rect(0, 0, out.getWidth(), out.getHeight()), lp.x, lp.y, at);
                // save and restore stop one window's translation from shifting the next window.
                c.save();
                c.translate(at.left, at.top);
                v.draw(c);
                c.restore();
            }
            File f = new File("target/screens", (++shots) + "-" + stack.get(stack.size() - 1).get().getClass().getSimpleName() + ".png");
            f.getParentFile().mkdirs();
            try (OutputStream o = new FileOutputStream(f)) {
                out.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            System.out.println("[start] screenshot " + f.getPath());
        } catch (Throwable e) {
            System.out.println("[start] this machine cannot draw the screen (" + e + "); going on");
        }
    }

    /**
     * Walks the tree depth first in child order, printing each non-empty text of a shown TextView,
     * with line breaks turned into spaces so each text takes one line.
     */
    private static void texts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("[start]   " + ((TextView) v).getText().toString().replace("\n", " "));
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) texts(((android.view.ViewGroup) v).getChildAt(i));
        }
    }

    /**
     * Searches the window roots from the last registered back to the first, so a dialog added over
     * its activity wins, and returns the first match that is shown, or null.
     */
    private static View find(int id) {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        for (String name : g.getViewRootNames()) roots.add(g.getRootView(name));
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i) == null ? null : roots.get(i).findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        return null;
    }
}

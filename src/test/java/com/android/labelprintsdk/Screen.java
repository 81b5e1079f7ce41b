package com.android.labelprintsdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.utils.SharedPreferencesUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.UpdateServer;

/** Test and start helpers: the windows on screen, their texts, and the stand-in server. */
public final class Screen {

    private static UpdateServer server;

    private Screen() {
    }

    /**
     * (Re)starts the stand-in update server answering with this version code, on the port of the
     * labelprint.server setting (the build reserves one), or on a free one that the setting then names.
     */
    public static synchronized UpdateServer startServer(int versionCode, boolean forced) throws Exception {
        if (server != null) {
            server.stop();
        }
        String set = System.getProperty("labelprint.server", "");
        int port = set.isEmpty() ? 0 : Integer.parseInt(set.substring(set.lastIndexOf(':') + 1));
        server = new UpdateServer(port, versionCode, "1.0." + versionCode, forced);
        System.setProperty("labelprint.server", server.baseUrl());
        return server;
    }

    /**
     * Points the app's preference store at this test's application: the store is set up once per
     * process, while Robolectric makes a fresh application (with empty preferences) for each test.
     */
    public static void freshPreferences() {
        ReflectionHelpers.setStaticField(SharedPreferencesUtil.class, "instance", null);
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Root views of every window shown (activity, dialogs, popups), oldest first. */
    public static List<View> roots() {
        Object global = ReflectionHelpers.callStaticMethod(android.view.WindowManagerGlobal.class, "getInstance");
        List<View> views = ReflectionHelpers.getField(global, "mViews");
        List<View> shown = new ArrayList<>();
        for (View v : views) {
            if (v.isShown()) shown.add(v);
        }
        return shown;
    }

    /** Texts of every shown TextView in every window, in tree order. */
    public static List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots()) collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** The shown TextView with exactly this text, topmost window first; null if none. */
    public static TextView find(String text) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            TextView found = find(roots.get(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static TextView find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the shown text (the nearest clickable view holding it) and lets the main looper run. */
    public static void click(String text) {
        View view = find(text);
        if (view == null) throw new AssertionError("no \"" + text + "\" on screen: " + texts());
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    /** Runs the main looper, a frame included (layout passes run on frames). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper until the condition holds (answers from worker threads), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i > 500) throw new AssertionError("timed out; screen: " + texts());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }
}

package com.fenvivio.alghaz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Test helpers: a fresh game state, and a player's way of reading and pressing a screen. */
final class Play {
    private Play() {}

    /** Store, Sfx, Voice and Msgs keep static state; each test starts from a fresh one. */
    static void fresh() {
        ReflectionHelpers.setStaticField(Store.class, "instance", null);
        ReflectionHelpers.setStaticField(Sfx.class, "instance", null);
        ReflectionHelpers.setStaticField(Voice.class, "instance", null);
        ((HashMap<?, ?>) ReflectionHelpers.getStaticField(Msgs.class, "cache")).clear();
        ((HashMap<?, ?>) ReflectionHelpers.getStaticField(Msgs.class, "sizes")).clear();
    }

    /** Runs the main looper's tasks due within ms. */
    static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /** The visible texts under root, in screen order. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out, null);
        return out;
    }

    /** All of the screen's text, one line per view. */
    static String screen(View root) { return String.join("\n", texts(root)); }

    /** The first visible button whose label starts with label. */
    static Button button(View root, String label) {
        List<View> found = new ArrayList<>();
        collect(root, null, found);
        for (View v : found) {
            if (v instanceof Button && ((Button) v).getText().toString().startsWith(label)) return (Button) v;
        }
        throw new AssertionError("no button " + label + " in " + texts(root));
    }

    static void click(View root, String label) { button(root, label).performClick(); idle(0); }

    static View root(Activity a) { return a.getWindow().getDecorView(); }

    /** The first visible view of the given type under root. */
    static <T extends View> T find(View root, Class<T> type) {
        List<View> found = new ArrayList<>();
        collect(root, null, found);
        for (View v : found) if (type.isInstance(v)) return type.cast(v);
        throw new AssertionError("no " + type.getSimpleName());
    }

    static AlertDialog dialog() { return ShadowAlertDialog.getLatestAlertDialog(); }

    static View dialogView() { return dialog().getWindow().getDecorView(); }

    private static void collect(View v, List<String> texts, List<View> views) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (views != null) views.add(v);
        if (texts != null && v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts, views);
        }
    }
}

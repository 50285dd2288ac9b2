/*
 * Static helpers that build screens in code and deliver spoken feedback. root installs a
 * ScrollView holding a vertical right-to-left column and returns the column. Callers then append
 * views made by text, header, body, button and smallButton, with sizes converted from dp by dp.
 * speakWhenIdle polls Voice on the view's looper and announces only once speech stops or a time
 * limit passes.
 */
package com.fenvivio.alghaz;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** Shared UI builders so every screen has the same accessible, big style. */
public class Ui {
    /**
     * Must be called before adding content, since it replaces the activity's content view. title
     * and sub are optional and left out when null.
     */
    public static LinearLayout root(Activity a, String title, String sub) {
        ScrollView sv = new ScrollView(a);
        sv.setFillViewport(true);
        LinearLayout c = new LinearLayout(a);
        c.setOrientation(LinearLayout.VERTICAL);
        c.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        int p = dp(a, 14);
        c.setPadding(p, p, p, p);
        c.setBackgroundColor(Color.parseColor("#FF0E1220"));
        // The column wraps its height inside the ScrollView. setFillViewport stretches it to at
        // least the screen height, so the background also fills short screens.
        sv.addView(c, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        a.setContentView(sv);
        if (title != null) {
            TextView t = new TextView(a);
            t.setText(title);
            t.setTextSize(26);
            t.setTextColor(Color.parseColor("#FFFFC53D"));
            t.setGravity(Gravity.CENTER);
            t.setPadding(0, dp(a, 4), 0, dp(a, 4));
            t.setFocusable(true);
            c.addView(t);
        }
        if (sub != null) {
            TextView s = new TextView(a);
            s.setText(sub);
            s.setTextSize(15);
            s.setTextColor(Color.parseColor("#FFC9D3E8"));
            s.setGravity(Gravity.CENTER);
            s.setPadding(0, 0, 0, dp(a, 6));
            c.addView(s);
        }
        return c;
    }

    /**
     * Rounds to the nearest pixel: 14 dp at density 2.625 is 36.75, plus 0.5 gives 37.25,
     * truncated to 37.
     */
    public static int dp(Activity a, int v) {
        return (int) (v * a.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static TextView text(Activity a, String s, int sp, int color) {
        TextView t = new TextView(a);
        t.setText(s);
        t.setTextSize(sp);
        t.setTextColor(color);
        t.setPadding(dp(a, 6), dp(a, 8), dp(a, 6), dp(a, 8));
        t.setTextDirection(View.TEXT_DIRECTION_RTL);
        return t;
    }

    /** Big accessible button. Makes a real Button so TalkBack treats it as one. */
    public static Button button(Activity a, String label, String desc, View.OnClickListener l) {
        Button b = new Button(a);
        b.setText(label);
        b.setTextSize(20);
        // Keeps the label's own casing instead of an all-caps button style.
        b.setAllCaps(false);
        b.setTextColor(Color.parseColor("#FFFFFFFF"));
        b.setBackgroundResource(R.drawable.btn);
        b.setPadding(dp(a, 10), dp(a, 12), dp(a, 10), dp(a, 12));
        b.setMinHeight(dp(a, 60));
        b.setTextDirection(View.TEXT_DIRECTION_RTL);
        // Full-width LinearLayout params, so each button spans the column it is added to.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(a, 8);
        b.setLayoutParams(lp);
        // When given, desc is what accessibility services read instead of the visible label.
        if (desc != null) b.setContentDescription(desc);
        if (l != null) b.setOnClickListener(l);
        return b;
    }

    public static Button smallButton(Activity a, String label, String desc, View.OnClickListener l) {
        // Inherits padding, margin, background, description and listener from button, and only
        // shrinks the text and the minimum height.
        Button b = button(a, label, desc, l);
        b.setTextSize(15);
        b.setMinHeight(dp(a, 52));
        return b;
    }

    public static TextView header(Activity a, String s) {
        TextView t = text(a, s, 15, Color.parseColor("#FFFFC53D"));
        t.setTypeface(null, android.graphics.Typeface.BOLD);
        return t;
    }

    public static TextView body(Activity a, String s) {
        return text(a, s, 17, Color.parseColor("#FFFFFFFF"));
    }

    /** Speak by sending an accessibility announcement from the view. */
    public static void speak(View v, String s) { if (v != null) v.announceForAccessibility(s); }

    /** Speak shortly AFTER any current speech finishes (or after maxWaitMs),
     *  so messages don't get cut off. */
    public static void speakWhenIdle(final View v, final String s, final long maxWaitMs) {
        if (v == null) return;
        final Voice voice = Voice.get(v.getContext());
        final long start = System.currentTimeMillis();
        // Runs on the view's thread when attached. A detached view has no handler, so the main
        // looper is used instead.
        final Handler h = new Handler(
                v.getHandler() == null ? Looper.getMainLooper() : v.getHandler().getLooper());
        h.postDelayed(new Runnable() {
            public void run() {
                boolean idle = !voice.isSpeaking();
                // Checked on each poll: first after 60 ms, then every 150 ms, until Voice reports
                // no speech or more than maxWaitMs has passed since the call. With the 9000 ms
                // default, a message stuck behind long speech is announced after about 9 seconds
                // anyway.
                boolean timeout = System.currentTimeMillis() - start > maxWaitMs;
                if (idle || timeout) {
                    v.announceForAccessibility(s);
                } else {
                    h.postDelayed(this, 150);
                }
            }
        }, 60);
    }
    public static void speakWhenIdle(final View v, final String s) {
        speakWhenIdle(v, s, 9000);
    }
}

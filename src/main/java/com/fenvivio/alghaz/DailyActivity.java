/*
 * Shows three daily challenges picked from today's date. Each has progress read from a Store
 * per-category day counter and a button to claim its reward. For each slot, pick yields a kind
 * index and a base target. goal, name and categoryOf all derive from that same pair, so they must
 * stay in step. A successful claim pays coins and XP, records a key, then calls render again.
 */
package com.fenvivio.alghaz;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/** Daily challenges: three per-day goals counted from the Store's per-category
 *  daily counters, one claimable reward each. Later slots pay larger rewards. */
public class DailyActivity extends Activity {
    private Store store;
    /**
     * ensureDay runs before the first render, ahead of any dayCount or claimed read.
     */
    @Override protected void onCreate(Bundle b) { super.onCreate(b); store = Store.get(this); store.ensureDay(); render(); }

    /**
     * Only the length of KINDS is used. Its order matches the categoryOf switch, which supplies
     * the actual counter names.
     */
    private static final String[] KINDS = {"correct", "levels", "perfect", "coins", "lifelines"};
    private static final int[] TARGETS = {10, 20, 30, 40};

    /**
     * Slots differ by 31 in the seed, and 31 mod 5 is 1. So slots 0, 1 and 2 get consecutive kind
     * indexes mod 5, which means three different kinds every day.
     */
    private int[] pick(int slot) {
        Calendar c = Calendar.getInstance();
        // deterministic rotation: same day -> same challenge set
        int seed = c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR) * 7 + slot * 31;
        int idx = Math.abs(seed) % KINDS.length;
        // Dividing by 3 decouples the target from the kind. For example, seed 100 gives kind 100 %
        // 5 = 0 and target index 33 % 4 = 1, so the target is 20.
        int tgt = TARGETS[Math.abs(seed / 3) % TARGETS.length];
        return new int[]{idx, tgt};
    }

    private String name(int idx, int tgt) {
        switch (idx) {
            case 0: return "أجب عن " + Num.words(tgt) + " سؤال صحيح";
            case 1: return "أكمل " + Num.words(Math.max(1, tgt / 10)) + " مستوى";
            case 2: return "أكمل " + Num.words(Math.max(1, tgt / 20)) + " مستوى بلا خطأ";
            case 3: return "اجمع " + Num.words(tgt * 30) + " عملة";
            default: return "استخدم " + Num.words(Math.max(1, tgt / 8)) + " مساعدة";
        }
    }

    /**
     * Scales the base target per kind. For tgt 10: levels is max(1, 1) = 1, perfect is 10/20 = 0
     * raised to 1, and lifelines is 10/8 = 1. Coins needs 300.
     */
    private int goal(int idx, int tgt) {
        switch (idx) {
            case 0: return tgt;
            case 1: return Math.max(1, tgt / 10);
            case 2: return Math.max(1, tgt / 20);
            case 3: return tgt * 30;
            default: return Math.max(1, tgt / 8);
        }
    }

    private void render() {
        Sfx sfx = Sfx.get(this);
        LinearLayout root = Ui.root(this, "التحديات اليومية", "ثلاثة تحديات، ومكافأة لكل واحد");
        for (int i = 0; i < 3; i++) {
            int[] p = pick(i);
            // Identifies the slot, kind and target, so a claim only matches this exact challenge.
            final String key = "d" + i + "_" + p[0] + "_" + p[1];
            final int kind = p[0], tgt = p[1], g = goal(kind, tgt);
            final int progress = store.dayCount(categoryOf(kind));
            final boolean done = progress >= g;
            final boolean claimed = store.claimed(key);
            // Rewards grow per slot: 200/100, then 300/150, then 400/200 coins and XP.
            final int coins = 200 + i * 100, xp = 100 + i * 50;
            String label = name(kind, tgt) + "\nالتقدم: " + Num.words(Math.min(progress, g))
                    + " من " + Num.words(g) + "\nالمكافأة: " + Num.words(coins) + " عملة و" + Num.words(xp) + " خبرة";
            TextView tv = Ui.text(this, label, 17, done ? 0xFF7CE38B : 0xFFFFFFFF);
            tv.setFocusable(true);
            tv.setContentDescription(label.replace("\n", "، "));
            root.addView(tv);
            Button bt = Ui.button(this,
                    claimed ? "تم الاستلام" : done ? "استلم المكافأة" : "لسه ما اكتملش",
                    null, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Re-reads the store at tap time instead of trusting the flags captured during
                    // render.
                    if (store.claimed(key)) { sfx.play("wrong"); Ui.speak(v, "استلمت المكافأة دي قبل كده"); return; }
                    if (store.dayCount(categoryOf(kind)) < goal(kind, tgt)) { sfx.play("wrong"); Ui.speak(v, "لسه ما اكتملش. كمل التحدي الأول"); return; }
                    store.addCoins(coins); store.addXp(xp); store.claim(key);
                    sfx.play("reward"); Ui.speak(v, "مبروك، استلمت " + Num.words(coins) + " عملة و" + Num.words(xp) + " خبرة");
                    // Rendering again updates the progress text, button label and enabled state
                    // after the claim.
                    render();
                }
            });
            // Only claimed buttons are disabled, so tapping an unfinished challenge still speaks
            // why it can't be claimed.
            bt.setEnabled(!claimed);
            root.addView(bt);
        }
        root.addView(Ui.button(this, "رجوع", "ارجع للقائمة", new View.OnClickListener() {
            @Override public void onClick(View v) { sfx.play("back"); finish(); }
        }));
    }

    private String categoryOf(int idx) {
        switch (idx) {
            case 0: return "correct";
            case 1: return "levels";
            case 2: return "perfect";
            case 3: return "coins";
            default: return "lifelines";
        }
    }

    @Override public void onBackPressed() { Sfx.get(this).play("back"); finish(); }
}

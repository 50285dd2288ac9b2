/*
 * Lists every achievement definition under five tier headers, each row showing progress and locked
 * state. store is loaded in onCreate before render, because render reads unlocked ids from it. The
 * whole catalogue is scanned once per tier, so a definition whose tier is outside 1 to 5 never
 * appears.
 */
package com.fenvivio.alghaz;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Achievements screen: the catalogue grouped by tier, each row
 *  spoken as "name, description, progress, unlocked or locked". */
public class AchievementsActivity extends Activity {
    private Store store;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        store = Store.get(this);
        render();
    }

    private void render() {
        Sfx sfx = Sfx.get(this);
        int got = store.achievements().size();
        int total = Ach.all().size();
        LinearLayout root = Ui.root(this, "الإنجازات", "فتحت " + Num.words(got) + " من " + Num.words(total));
        // TIER_NAMES is indexed by tier - 1, so it needs at least five entries.
        for (int tier = 1; tier <= 5; tier++) {
            TextView h = Ui.header(this, "المستوى " + Ach.TIER_NAMES[tier - 1]);
            h.setFocusable(true);
            root.addView(h);
            for (Ach.Def d : Ach.all()) {
                if (d.tier != tier) continue;
                int prog = Ach.progress(this, d);
                boolean unlocked = store.hasAch(d.id);
                // Progress is clamped to the target, so 12 of a target of 10 reads "ten of ten".
                String row = (unlocked ? "✔ " : "• ") + d.name + "\n" + d.desc
                        + "\nالتقدم: " + Num.words(Math.min(prog, d.target)) + " من " + Num.words(d.target);
                TextView tv = Ui.text(this, row, 16, unlocked ? 0xFFFFC53D : 0xFFC9D3E8);
                tv.setFocusable(true);
                // Line breaks become Arabic commas so the row reads as one phrase. The locked or
                // unlocked status is added in words, since the colour and leading mark show it
                // only visually.
                tv.setContentDescription(row.replace("\n", "، ") + (unlocked ? "، تم فتحه" : "، مقفل"));
                root.addView(tv);
            }
        }
        root.addView(Ui.button(this, "رجوع", "ارجع للقائمة", new View.OnClickListener() {
            @Override public void onClick(View v) { sfx.play("back"); finish(); }
        }));
    }

    @Override public void onBackPressed() { Sfx.get(this).play("back"); finish(); }
}

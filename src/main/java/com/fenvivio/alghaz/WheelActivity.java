/*
 * Shows a spin screen that can be used once per twelve-hour cooldown, measured from the timestamp
 * Store keeps in lastWheel. onCreate shows the remaining wait and builds the spin and back
 * buttons; the spin click re-checks the cooldown before calling spin. spin records the time,
 * starts the animation by posting delayed label changes on a Handler, and schedules give. give
 * picks a weighted random prize, credits it through Store and runs the achievement check.
 */
package com.fenvivio.alghaz;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WheelActivity extends Activity {
    /**
     * 12 × 3600 × 1000 = 43,200,000 ms.
     */
    private static final long COOLDOWN = 12L * 3600 * 1000;
    /**
     * Cycled through only by the spin animation; give picks the prize separately from whichever
     * label is last shown.
     */
    private static final String[] SEGMENTS = {
            "مئة عملة", "مئتان وخمسون عملة", "خمسمئة عملة", "مئة خبرة", "مئتان وخمسون خبرة",
            "حذف إجابتين", "رأي الجمهور", "تغيير السؤال", "الاتصال بصديق", "ألف عملة"
    };
    private Store store;
    private TextView result;
    private Button spinBtn;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        store = Store.get(this);
        final Sfx sfx = Sfx.get(this);
        LinearLayout root = Ui.root(this, "عجلة الحظ", "دورة واحدة كل اثنتي عشرة ساعة");
        TextView wait = Ui.text(this, "", 18, 0xFFFFE9A8);
        wait.setFocusable(true);
        // Zero or less means the cooldown has passed and the ready text is shown; otherwise
        // Num.duration formats what is left.
        long left = COOLDOWN - (System.currentTimeMillis() - store.lastWheel());
        wait.setText(left > 0 ? "العجلة متاحة بعد " + Num.duration(left) : "العجلة جاهزة، الفها دلوقتي");
        wait.setContentDescription(wait.getText().toString());
        root.addView(wait);
        result = Ui.text(this, "", 22, 0xFFFFFFFF);
        result.setFocusable(true);
        root.addView(result);
        spinBtn = Ui.button(this, "لُف العجلة", "لف عجلة الحظ", new View.OnClickListener() {
            public void onClick(View v) {
                // Checked again at click time, since the wait computed in onCreate goes stale
                // while the screen stays open.
                long remaining = COOLDOWN - (System.currentTimeMillis() - store.lastWheel());
                if (remaining > 0) {
                    sfx.play("wrong");
                    Ui.speak(v, "العجلة متاحة بعد " + Num.duration(remaining));
                    return;
                }
                spin(v);
            }
        });
        root.addView(spinBtn);
        root.addView(Ui.button(this, "رجوع", "ارجع للقائمة", new View.OnClickListener() {
            public void onClick(View v) { sfx.play("back"); finish(); }
        }));
    }

    private void spin(View v) {
        final Sfx sfx = Sfx.get(this);
        // Stamped before the animation, so leaving mid-spin still starts the cooldown.
        store.setLastWheel(System.currentTimeMillis());
        store.addWheelSpin();
        sfx.play("wheel_spin");
        // Disabled until give runs, so a second tap cannot queue another animation.
        spinBtn.setEnabled(false);
        Handler h = new Handler();
        // 26 frames, 60 ms apart, fire from 0 to 1500 ms; frame 25 shows SEGMENTS[25 % 10], the
        // sixth label.
        for (int i = 0; i < 26; i++) {
            final int idx = i;
            h.postDelayed(new Runnable() { public void run() {
                String s = SEGMENTS[idx % SEGMENTS.length];
                result.setText(s);
                result.setContentDescription(s);
                // Ticks sound only on frames 19 through 25, the last seven.
                if (idx > 18) sfx.play("wheel_tick");
            }}, i * 60L);
        }
        // Fires 210 ms after the last frame at 1500 ms.
        h.postDelayed(new Runnable() { public void run() { give(); }}, 1710);
    }

    private void give() {
        Sfx sfx = Sfx.get(this);
        // roll is 0 to 99, so each branch's chance equals its band width: 22, 18, 10, 12, 10, 10,
        // 7, 5, 4 and 2 percent, totalling 100.
        int roll = (int) (Math.random() * 100);
        String msg;
        if (roll < 22) { store.addCoins(100); msg = "مبروك! كسبت مئة عملة"; }
        else if (roll < 40) { store.addCoins(250); msg = "مبروك! كسبت مئتين وخمسين عملة"; }
        else if (roll < 50) { store.addCoins(1000); msg = "جاك الحظ الكبير! كسبت ألف عملة"; }
        else if (roll < 62) { store.addCoins(500); msg = "مبروك! كسبت خمسمئة عملة"; }
        else if (roll < 72) { store.addXp(100); msg = "مبروك! كسبت مئة نقطة خبرة"; }
        else if (roll < 82) { store.addXp(250); msg = "مبروك! كسبت مئتين وخمسين نقطة خبرة"; }
        else if (roll < 89) { store.addInv("remove", 1); msg = "مبروك! كسبت مساعدة حذف إجابتين"; }
        else if (roll < 94) { store.addInv("audience", 1); msg = "مبروك! كسبت مساعدة رأي الجمهور"; }
        else if (roll < 98) { store.addInv("change", 1); msg = "مبروك! كسبت مساعدة تغيير السؤال"; }
        else { store.addInv("friend", 1); msg = "مبروك! كسبت مساعدة الاتصال بصديق"; }
        result.setText(msg);
        result.setContentDescription(msg);
        sfx.play("wheel_win");
        sfx.play("applause");
        Ach.check(this);
        Ui.speak(result, msg);
        // Re-enabled for accessibility focus; a new tap is still refused by the cooldown check in
        // onClick.
        spinBtn.setEnabled(true);
        spinBtn.setContentDescription("العجلة اتلفت، محتاجة اثنتي عشرة ساعة");
    }

    /**
     * Matches the back button: plays the same sound, then closes.
     */
    @Override public void onBackPressed() { Sfx.get(this).play("back"); finish(); }
}

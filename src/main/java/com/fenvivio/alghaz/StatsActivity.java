/*
 * Builds a read-only statistics screen. It reads each progress counter from the shared Store,
 * formats it as a labelled line through Num, and stacks the lines as white text in the scrolling
 * column returned by Ui.root. A back button and the system back key both ask Sfx to play the
 * "back" cue and close the screen. The "open" cue is played once all views are added.
 */
package com.fenvivio.alghaz;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StatsActivity extends Activity {
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        Store st = Store.get(this);
        Sfx sfx = Sfx.get(this);
        LinearLayout c = Ui.root(this, "الإحصائيات", null);

        int answered = st.totalAnswered();
        // Integer percentage, rounded down: 7 correct out of 9 answered gives 700 / 9 = 77. With
        // nothing answered it is forced to 0 instead of dividing by zero.
        int pct = answered == 0 ? 0 : st.totalCorrect() * 100 / answered;
        String[] lines = {
            "المستوى المفتوح: " + Num.ordinal(st.level()),
            "نقاط الخبرة الحالية: " + Num.words(st.xp()),
            "العملات الحالية: " + Num.words(st.coins()),
            "إجمالي الأسئلة اللي جاوبتها: " + Num.words(answered),
            "الإجابات الصحيحة: " + Num.words(st.totalCorrect()),
            "الإجابات الخاطئة: " + Num.words(st.totalWrong()),
            "نسبة الإجابات الصحيحة: " + Num.words(pct) + " بالمئة",
            "أطول سلسلة إجابات صحيحة: " + Num.words(st.bestStreak()),
            "المستويات اللي خلصتها: " + Num.words(st.levelsDone()),
            "مستويات كاملة بلا خطأ: " + Num.words(st.perfectLevels()),
            "إجمالي العملات اللي كسبتها: " + Num.words(st.coinsEarned()),
            "إجمالي الخبرة اللي كسبتها: " + Num.words(st.xpEarned()),
            "المساعدات اللي استخدمتها: " + Num.words(st.lifelinesUsed()),
            "دورات عجلة الحظ: " + Num.words(st.wheelSpins()),
            "أيام الدخول المتتالية: " + Num.words(st.dailyStreak()),
            "الإنجازات المفتوحة: " + Num.words(st.achievements().size()),
            "وقت اللعب: " + Num.duration(st.playMs()),
        };
        for (String s : lines) {
            TextView t = Ui.text(this, s, 17, Color.WHITE);
            // Lets each stat line take focus by itself, so focus-based navigation can stop on
            // every line.
            t.setFocusable(true);
            c.addView(t);
        }
        c.addView(Ui.button(this, "رجوع", "ارجع للقائمة", new View.OnClickListener() {
            public void onClick(View v){ Sfx.get(StatsActivity.this).play("back"); finish(); }}));
        sfx.play("open");
    }

    /**
     * Mirrors the on-screen back button so both exits play the same cue.
     */
    @Override public void onBackPressed(){ Sfx.get(this).play("back"); finish(); }
}

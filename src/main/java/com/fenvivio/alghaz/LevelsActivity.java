/*
 * Shows the levels as pages of buttons, each opening that level in GameActivity only when it is
 * within the level the Store has unlocked. onCreate picks the page holding that level, and render
 * rebuilds the header, page navigation and level buttons from the current page field. The previous
 * and next buttons change that field and call render again. Locked buttons play a sound and speak
 * how much total experience they need.
 */
package com.fenvivio.alghaz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Paged list of the 94 levels; locked levels announce the experience they need.
 */
public class LevelsActivity extends Activity {

    private static final int PER_PAGE = 20;

    private Store store;
    private int page = 0;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        store = Store.get(this);
        // Opens on the page holding the current unlocked level: level 1 gives (0)/20 = page 0, and
        // level 21 gives (20)/20 = page 1.
        page = Math.max(0, (store.level() - 1) / PER_PAGE);
        render();
    }

    private void render() {
        Sfx.get(this);

        LinearLayout root = Ui.root(this,
                "اختيار المستوى",
                "المستوى المفتوح عندك: " + Num.ordinal(Math.min(store.level(), Bank.TOTAL_LEVELS)));

        // Ceiling division, so a partly filled last page still counts: 94 levels give (94 + 19) /
        // 20 = 5 pages.
        int totalPages = (Bank.TOTAL_LEVELS + PER_PAGE - 1) / PER_PAGE;
        // Pulls the page back into range, for example when the stored level is past the last
        // level: level 101 gives page 5, clamped to 4.
        if (page >= totalPages) page = totalPages - 1;
        if (page < 0) page = 0;

        TextView pageInfo = Ui.text(this,
                "الصفحة " + Num.words(page + 1) + " من " + Num.words(totalPages),
                15, 0xFFFFC53D);
        pageInfo.setContentDescription("الصفحة " + Num.words(page + 1) + " من " + Num.words(totalPages));
        pageInfo.setFocusable(true);
        root.addView(pageInfo);

        // Page navigation
        LinearLayout nav = new LinearLayout(this);
        nav.setOrientation(LinearLayout.HORIZONTAL);
        nav.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        nav.addView(Ui.smallButton(this, "الصفحة السابقة", "الصفحة السابقة",
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Sfx.get(LevelsActivity.this).play("click");
                        if (page > 0) { page--; render(); }
                    }
                }));
        nav.addView(Ui.smallButton(this, "الصفحة التالية", "الصفحة التالية",
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Sfx.get(LevelsActivity.this).play("click");
                        if (page < totalPages - 1) { page++; render(); }
                    }
                }));
        root.addView(nav);

        // With page 4 and 94 levels, start is 81 and end is min(94, 100) = 94.
        int start = page * PER_PAGE + 1;
        int end = Math.min(Bank.TOTAL_LEVELS, start + PER_PAGE - 1);

        for (int i = start; i <= end; i++) {
            final int level = i;
            boolean unlocked = level <= store.level();
            String title = "المستوى " + Num.words(level) + (unlocked ? "" : "  🔒");
            String desc = unlocked
                    ? "المستوى " + Num.ordinal(level) + "، مفتوح. يحتاج "
                    + Num.words(GameActivity.passTarget(level)) + " إجابات صحيحة من عشرة"
                    : "المستوى " + Num.ordinal(level) + " مقفل. يحتاج "
                    + Num.words(Store.needXpFor(level)) + " نقطة خبرة إجمالية";
            Button b = Ui.button(this, title, desc, new View.OnClickListener() {
                public void onClick(View v) {
                    // Checks the Store again at click time rather than relying on the unlocked
                    // flag computed when the button was built.
                    if (level <= store.level()) {
                        Sfx.get(LevelsActivity.this).play("open");
                        Intent in = new Intent(LevelsActivity.this, GameActivity.class);
                        in.putExtra("level", level);
                        startActivity(in);
                        // Closes this screen after launching the game, so going back does not
                        // return to this list.
                        finish();
                    } else {
                        Sfx.get(LevelsActivity.this).play("wrong");
                        Ui.speak(v, lockedMessage(level));
                    }
                }
            });
            // Dims the text of locked buttons.
            if (!unlocked) b.setTextColor(0xFF8894AA);
            root.addView(b);
        }
    }

    private String lockedMessage(int level) {
        int xp = Store.needXpFor(level);
        return "المستوى " + Num.ordinal(level) + " مقفل. محتاج " + Num.words(xp) + " نقطة خبرة";
    }

    @Override
    public void onBackPressed() {
        // Plays the back sound before closing the screen.
        Sfx.get(this).play("back");
        finish();
    }
}

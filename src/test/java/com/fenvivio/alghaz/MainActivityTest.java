/*
 * Checks the main menu activity in five tests. The launcher intent must resolve to it and show
 * every menu entry. The first start's name dialog must stay open until a valid Arabic name is
 * entered, and no level may start without a name. The daily reward must pay once per day and grow
 * with a run of consecutive days. Each test starts from Play.fresh and reads results back from
 * Store.
 */
package com.fenvivio.alghaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Store store;

    /**
     * No player name is stored here, so building the menu opens the name dialog that the first
     * start and the no-name tests depend on.
     */
    @Before public void setUp() { Play.fresh(); store = Store.get(RuntimeEnvironment.getApplication()); }

    private MainActivity menu() { return Robolectric.buildActivity(MainActivity.class).setup().get(); }

    @Test public void launcherIntentStartsTheMenu() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo ri = app.getPackageManager().resolveActivity(main, 0);
        assertEquals(MainActivity.class.getName(), ri.activityInfo.name);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        String s = Play.screen(Play.root(a));
        for (String label : new String[]{"ابدأ المستوى الحالي", "اختيار المستوى", "التحديات اليومية", "المتجر",
                "الإنجازات", "الإحصائيات", "عجلة الحظ", "تسجيل الدخول اليومي", "الإعدادات", "حول اللعبة"}) {
            assertTrue(label, s.contains(label));
        }
    }

    @Test public void firstStartKeepsAskingUntilTheNameIsArabic() {
        MainActivity a = menu();
        AlertDialog d = Play.dialog();
        EditText e = Play.find(Play.dialogView(), EditText.class);
        // Each refused input keeps the dialog open with its own message and leaves the stored name
        // empty. The four cases are an empty name, Latin letters, a digit, and five four-letter
        // words with four spaces, which make 24 characters against a limit of 20.
        String[][] refused = {
            {"", "لازم تكتب اسمك عشان نخصص التجربة على مزاجك."},
            {"Sami", "اللعبة بتقبل أسماء بالحروف العربية بس. اكتب اسمك بحروف عربية."},
            {"سامي2", "اكتب الاسم بحروف عربية من غير أرقام أو رموز."},
            {"سامي سامي سامي سامي سامي", "الاسم طويل أوي، خليه عشرين حرف بالكتير."},
        };
        for (String[] c : refused) {
            e.setText(c[0]);
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(c[0], Play.texts(Play.dialogView()).contains(c[1]));
            assertTrue(d.isShowing());
            assertEquals("", store.playerName());
        }
        // Accepted names are trimmed and inner runs of spaces collapse to one before being stored
        // and shown in the greeting.
        e.setText("  سامي   فؤاد ");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(d.isShowing());
        assertEquals("سامي فؤاد", store.playerName());
        assertTrue(Play.texts(Play.root(a)).contains(
                "أهلاً سامي فؤاد\nالمستوى المفتوح: الأول\nنقاط الخبرة: صفر\nالعملات: صفر"));
    }

    @Test public void noLevelStartsBeforeTheNameIsGiven() {
        MainActivity a = menu();
        Play.click(Play.root(a), "ابدأ المستوى الحالي");
        // The missing name stops the start: no activity is queued and a dialog about the name
        // appears instead.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("الاسم مطلوب", Play.texts(Play.dialogView()).get(0));
    }

    @Test public void dailyRewardIsClaimedOnceADay() {
        store.setPlayerName("سامي");
        MainActivity a = menu();
        Play.click(Play.root(a), "تسجيل الدخول اليومي");
        assertTrue(Play.screen(Play.dialogView()).contains("اليوم واحد على التوالي"));
        Play.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Play.idle(0);
        // A first claim pays 150 coins and 75 XP and starts the streak at one. A second claim the
        // same day is refused and pays nothing.
        assertEquals(150, store.coins());
        assertEquals(75, store.xp());
        assertEquals(1, store.dailyStreak());

        Play.click(Play.root(a), "تسجيل الدخول اليومي");
        assertTrue(Play.screen(Play.dialogView()).contains("استلمت مكافأة النهاردة"));
        assertEquals(150, store.coins());
    }

    @Test public void consecutiveDaysGrowTheStreakAndTheReward() {
        Calendar y = Calendar.getInstance();
        y.add(Calendar.DAY_OF_YEAR, -1);
        // Stores yesterday as the last claim, in the unpadded year-month-day form with the month
        // counted from one, so today's claim continues the streak.
        store.setLastDaily(y.get(Calendar.YEAR) + "-" + (y.get(Calendar.MONTH) + 1) + "-" + y.get(Calendar.DAY_OF_MONTH));
        store.setDailyStreak(4);
        store.setPlayerName("سامي");
        MainActivity a = menu();
        Play.click(Play.root(a), "تسجيل الدخول اليومي");
        Play.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Play.idle(0);
        assertEquals(5, store.dailyStreak());
        // Day five of the streak pays 350 coins and 175 XP, against 150 and 75 on day one, and
        // records today as the last claim.
        assertEquals(350, store.coins());
        assertEquals(175, store.xp());
        assertEquals(Store.today(), store.lastDaily());
    }
}

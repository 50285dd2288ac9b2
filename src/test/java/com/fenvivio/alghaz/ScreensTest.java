/*
 * Opens each screen reached from the main menu, other than the level, through Robolectric and
 * checks it against Store. The screens are the paged level list, the daily challenges, the shop,
 * the achievements catalogue, the statistics, the wheel, the settings and the about screen. Each
 * test resets the static game state first, then sets up any needed stored values before building
 * the screen.
 */
package com.fenvivio.alghaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The screens that the main menu opens, other than the level itself. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Store store;

    @Before public void setUp() { Play.fresh(); store = Store.get(RuntimeEnvironment.getApplication()); }

    /**
     * Builds and sets up the activity, returning only its root view for tests that never need the
     * activity itself.
     */
    private static <T extends Activity> View open(Class<T> c) { return Play.root(Robolectric.buildActivity(c).setup().get()); }

    @Test public void levelsComeInPagesOfTwentyAndOnlyOpenOnesStart() {
        LevelsActivity a = Robolectric.buildActivity(LevelsActivity.class).setup().get();
        View r = Play.root(a);
        assertTrue(Play.texts(r).contains("الصفحة واحد من خمسة"));
        assertTrue(Play.texts(r).contains("المستوى عشرون  🔒"));
        Button locked = Play.button(r, "المستوى اثنان");
        // Level 2 is locked at the start. Its content description names the 250 total XP it needs,
        // and pressing it starts nothing.
        assertEquals("المستوى الثاني مقفل. يحتاج مئتان وخمسون نقطة خبرة إجمالية", locked.getContentDescription());
        locked.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());

        // Five presses from page one stop at page five, so a press on the last page does nothing.
        for (int i = 0; i < 5; i++) Play.click(Play.root(a), "الصفحة التالية");
        assertTrue(Play.texts(Play.root(a)).contains("الصفحة خمسة من خمسة"));
        assertTrue(Play.texts(Play.root(a)).contains("المستوى أربعة وتسعون  🔒"));

        store.setLevel(25);
        a = Robolectric.buildActivity(LevelsActivity.class).setup().get();
        // With level 25 open the list starts on page two, which holds levels 21 to 40 at twenty
        // per page.
        assertTrue(Play.texts(Play.root(a)).contains("الصفحة اثنان من خمسة"));
        Play.click(Play.root(a), "المستوى خمسة وعشرون");
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(25, it.getIntExtra("level", 0));
        // Picking an open level starts the game with that number in the level extra and closes the
        // list.
        assertTrue(a.isFinishing());
    }

    @Test public void dailyChallengesPayOnceWhenDone() {
        View r = open(DailyActivity.class);
        // Three challenges are on show, each at zero progress, and pressing an unfinished one pays
        // nothing.
        assertEquals(3, Play.texts(r).stream().filter(t -> t.contains("\nالتقدم: صفر من ")).count());
        Play.click(r, "لسه ما اكتملش");
        assertEquals(0, store.coins());

        // Raising every daily counter far past any target completes whichever three challenges are
        // shown.
        for (String k : new String[]{"correct", "levels", "perfect", "coins", "lifelines"}) store.bumpDay(k, 5000);
        r = open(DailyActivity.class);
        Play.click(r, "استلم المكافأة");
        // Play.click presses only the first claim button, so exactly one reward of 200 coins and
        // 100 XP is paid.
        assertEquals(200, store.coins());
        assertEquals(100, store.xp());
        Button claimed = Play.button(r, "تم الاستلام");
        assertFalse(claimed.isEnabled());
        // The claimed button is disabled and pressing it pays nothing again. Reopening the screen
        // still shows the single claim.
        claimed.performClick();
        assertEquals(200, store.coins());
        assertEquals(1, Play.texts(open(DailyActivity.class)).stream().filter("تم الاستلام"::equals).count());
    }

    @Test public void theShopSellsLifelinesForCoins() {
        store.setCoins(300);
        View r = open(ShopActivity.class);
        Play.click(r, "اشتري حذف إجابتين");
        // 300 coins minus the 250 price leaves 50. The second purchase is refused because 50 does
        // not cover the price, so coins and inventory stay put.
        assertEquals(50, store.coins());
        assertEquals(1, store.inv("remove"));
        assertTrue(Play.texts(r).contains("حذف إجابتين — السعر مئتان وخمسون عملة — عندك واحد"));
        Play.click(r, "اشتري حذف إجابتين");
        assertEquals(50, store.coins());
        assertEquals(1, store.inv("remove"));
    }

    @Test public void achievementsListTheCatalogueByTierAndUnlockAtTheirTarget() {
        store.addAnswered(10, 0);
        // Ten right answers meet only the ten-answer target. A second check returns nothing
        // because achievements already unlocked are not reported again.
        ArrayList<Ach.Def> unlocked = Ach.check(RuntimeEnvironment.getApplication());
        assertEquals(1, unlocked.size());
        assertEquals("c10", unlocked.get(0).id);
        assertTrue(Ach.check(RuntimeEnvironment.getApplication()).isEmpty());

        View r = open(AchievementsActivity.class);
        String s = Play.screen(r);
        // The header counts unlocked achievements against the catalogue size, and the first tier
        // listed is the easy one.
        assertTrue(s, s.startsWith("الإنجازات\nفتحت واحد من " + Num.words(Ach.all().size()) + "\nالمستوى سهل\n"));
        for (String tier : Ach.TIER_NAMES) assertTrue(tier, Play.texts(r).contains("المستوى " + tier));
        assertTrue(Play.texts(r).contains("✔ أول خطوة\nأجب عن عشرة أسئلة صحيحة\nالتقدم: عشرة من عشرة"));
        assertTrue(Play.texts(r).contains("• خمسون إجابة\nأجب عن خمسين سؤالاً صحيحاً\nالتقدم: عشرة من خمسون"));

        for (Ach.Def a : Ach.all()) if (!a.id.equals("ac70")) store.unlockAch(a.id);
        unlocked = Ach.check(RuntimeEnvironment.getApplication()); // the last one needs every other
        assertEquals(1, unlocked.size());
        assertEquals("ac70", unlocked.get(0).id);
    }

    @Test public void statsShowTheCountersAndThePercentageRight() {
        assertTrue(Play.texts(open(StatsActivity.class)).contains("نسبة الإجابات الصحيحة: صفر بالمئة"));
        store.addAnswered(2, 1);
        View r = open(StatsActivity.class);
        assertTrue(Play.texts(r).contains("إجمالي الأسئلة اللي جاوبتها: ثلاثة"));
        assertTrue(Play.texts(r).contains("الإجابات الصحيحة: اثنان"));
        // Two right of three is 66.67 per cent, shown as sixty-six, so the percentage is cut down,
        // not rounded.
        assertTrue(Play.texts(r).contains("نسبة الإجابات الصحيحة: ستة وستون بالمئة"));
    }

    @Test public void theWheelSpinsOnceEveryTwelveHours() {
        View r = open(WheelActivity.class);
        assertTrue(Play.texts(r).contains("العجلة جاهزة، الفها دلوقتي"));
        Play.click(r, "لُف العجلة");
        // 1800 ms lets the spin finish before the result is read. The prize may be coins, XP or a
        // lifeline item, so the test sums all of them.
        Play.idle(1800);
        assertEquals(1, store.wheelSpins());
        assertTrue(Play.screen(r).contains("كسبت"));
        int prize = store.coinsEarned() + store.xpEarned();
        for (String k : new String[]{"remove", "audience", "change", "friend"}) prize += store.inv(k);
        assertTrue(prize > 0);

        Play.click(r, "لُف العجلة");
        Play.idle(1800);
        assertEquals(1, store.wheelSpins());
        // A second spin right away is refused. Reopening shows eleven hours left, a whole-hour
        // figure just under the twelve-hour wait.
        assertTrue(Play.screen(open(WheelActivity.class)).contains("العجلة متاحة بعد أحد عشر ساعة"));
    }

    @Test public void settingsChangeAndResetWhatIsStored() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Play.click(Play.root(a), "وطّي الصوت");
        // One step down from the start gives 90, so the step is 10; two steps up then stop at 100.
        assertEquals(90, store.sfxVolume());
        assertTrue(Play.texts(Play.root(a)).contains("مستوى صوت المؤثرات: تسعون من مئة"));
        Play.click(Play.root(a), "علي الصوت");
        Play.click(Play.root(a), "علي الصوت");
        assertEquals(100, store.sfxVolume());
        Play.click(Play.root(a), "كلام اللعبة");
        Play.click(Play.root(a), "الاهتزاز");
        Play.click(Play.root(a), "جولات بالوقت");
        Play.click(Play.root(a), "عد تنازلي بالصوت");
        // Each toggle flips its stored flag once: speech, vibration and the countdown go off, and
        // timed rounds go on.
        assertFalse(store.speechOn());
        assertFalse(store.vibrateOn());
        assertTrue(store.timedRounds());
        assertFalse(store.countdownOn());
        assertTrue(Play.texts(Play.root(a)).contains("جولات بالوقت: مفتوحة"));

        Play.click(Play.root(a), "اسم اللاعب");
        Play.find(Play.dialogView(), EditText.class).setText("ليلى");
        Play.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Play.idle(0);
        assertEquals("ليلى", store.playerName());
        assertTrue(Play.texts(Play.root(a)).contains("اسم اللاعب: ليلى"));

        Play.click(Play.root(a), "إعادة ضبط التقدم");
        // Declining the reset keeps everything. Confirming clears the name and puts the toggles
        // back to their defaults, with speech on and timed rounds off.
        Play.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Play.idle(0);
        assertEquals("ليلى", store.playerName());
        Play.click(Play.root(a), "إعادة ضبط التقدم");
        Play.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Play.idle(0);
        assertEquals("", store.playerName());
        assertTrue(store.speechOn());
        assertFalse(store.timedRounds());
        assertTrue(Play.texts(Play.root(a)).contains("اسم اللاعب: مش متسجل"));
    }

    @Test public void aboutOpensWhatsAppWithTheContactNumber() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Play.click(Play.root(a), "تواصل مع المطور عبر واتساب");
        Intent it = shadowOf(a).getNextStartedActivity();
        // The contact button starts a view intent whose data is the contact link.
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        assertEquals("https://wa.me/201234567890", it.getDataString());
    }
}

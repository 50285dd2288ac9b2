/*
 * Drives GameActivity through Robolectric as a player would. Each test builds the level screen
 * from an intent carrying a "level" extra and presses answer and lifeline buttons, found through
 * Play by their labels. It then runs the main looper so the delayed feedback and question changes
 * happen, and checks both the screen text and the counters in Store. setUp resets the static game
 * state and names the player. level1 holds the first level's questions from Bank, so expected
 * texts and right option indices come from the same data the activity shows.
 */
package com.fenvivio.alghaz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * Background colours of the answer buttons: GREEN marks the right option and RED a chosen
     * wrong one. color() reads them back.
     */
    private static final int GREEN = 0xFF2E7D32, RED = 0xFFB3261E;
    private Store store;
    private Bank.Q[] level1;

    @Before public void setUp() {
        // Play.fresh must run before Store.get so the store is rebuilt for this test. A name is
        // stored because a level does not start from the menu without one.
        Play.fresh();
        store = Store.get(RuntimeEnvironment.getApplication());
        store.setPlayerName("سامي");
        level1 = Bank.level(RuntimeEnvironment.getApplication(), 1);
    }

    /**
     * setup() takes the activity through create, start and resume, so the first question is
     * already on screen when this returns.
     */
    private static GameActivity start(Intent it) { return Robolectric.buildActivity(GameActivity.class, it).setup().get(); }

    private static Intent levelIntent(int n) {
        return new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("level", n);
    }

    private static GameActivity level(int n) { return start(levelIntent(n)); }

    /** The answer button for option i of the question on screen. */
    private static Button option(Activity g, Bank.Q q, int i) { return Play.button(Play.root(g), q.letter(i) + ")"); }

    /**
     * Assumes the button's background is a plain ColorDrawable; any other drawable makes the cast
     * throw ClassCastException.
     */
    private static int color(View v) { return ((ColorDrawable) v.getBackground()).getColor(); }

    /** Answers option i, then waits for the feedback and the move to the next question. */
    private static void answer(Activity g, Bank.Q q, int i) {
        option(g, q, i).performClick();
        Play.idle(6000);
    }

    /**
     * Steps to the next option around the four: correct 3 gives 0 and correct 1 gives 2. The
     * result is therefore never the right one and stays in 0..3.
     */
    private static int wrongOption(Bank.Q q) { return (q.correct + 1) % 4; }

    /** Plays one round, answering wrong at the given positions and right elsewhere. */
    private static void play(Activity g, Bank.Q[] qs, int... wrongAt) {
        // wrongAt holds positions within qs, not within the level. For example, play(c, round, 1)
        // answers round[1], which is level1[6], wrong.
        for (int i = 0; i < qs.length; i++) {
            boolean wrong = false;
            for (int w : wrongAt) wrong |= w == i;
            answer(g, qs[i], wrong ? wrongOption(qs[i]) : qs[i].correct);
        }
    }

    @Test public void aLevelPlaysFromTheMenuToItsResult() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        Play.click(Play.root(m), "ابدأ المستوى الحالي");
        // The intent the menu queued is taken from its shadow and launched by hand, since
        // Robolectric does not start it.
        GameActivity g = start(shadowOf(m).getNextStartedActivity());

        assertTrue(Play.screen(Play.root(g)).contains(level1[0].text));
        Button right = option(g, level1[0], level1[0].correct);
        right.performClick();
        assertEquals(GREEN, color(right));
        // One right answer in level 1 pays 15 coins and 15 XP at once, before the delay moves on.
        assertEquals(15, store.coins());
        assertEquals(15, store.xp());
        List<String> shown = Play.texts(Play.root(g));
        // The feedback line is taken as the fourth text after option A, past the other three
        // options. A layout change between the options and the feedback would break this lookup.
        String feedback = shown.get(shown.indexOf("أ) " + level1[0].opts[0]) + 4);
        // A leftover brace would mean a message template was shown with a placeholder unfilled.
        assertFalse(feedback, feedback.isEmpty() || feedback.contains("{"));
        Play.idle(6000);
        for (int i = 1; i < 10; i++) {
            assertTrue(Play.screen(Play.root(g)).contains(level1[i].text));
            answer(g, level1[i], level1[i].correct);
        }

        String s = Play.screen(Play.root(g));
        // Ten right out of ten gives three stars, 400 coins and 340 XP, and opens level 2.
        assertTrue(s, s.startsWith("مبروك، نجحت\n★★★\nالإجابات الصحيحة: عشرة\nالإجابات الخاطئة: صفر"));
        assertTrue(s, s.contains("العملات اللي كسبتها: أربعمئة\nنقاط الخبرة: ثلاثمئة وأربعون"));
        assertTrue(s, s.contains("المستوى الجديد اتفتح: الثاني"));
        assertEquals(2, store.level());
        assertEquals(400, store.coins());
        assertEquals(10, store.catCorrect("ألغاز وذكاء"));
        assertEquals(1, store.perfectLevels());

        g.onBackPressed(); // the result is shown: back leaves without asking
        assertTrue(g.isFinishing());
    }

    @Test public void wrongAnswersShowTheRightOneAndTooFewFailTheLevel() {
        GameActivity g = level(1);
        Bank.Q q = level1[0];
        Button chosen = option(g, q, wrongOption(q));
        chosen.performClick();
        // A wrong pick turns the chosen button red and the right one green, names the right answer
        // in the feedback, and pays nothing.
        assertEquals(RED, color(chosen));
        assertEquals(GREEN, color(option(g, q, q.correct)));
        assertTrue(Play.screen(Play.root(g)).contains(". الإجابة الصحيحة هي " + q.opts[q.correct]));
        assertEquals(0, store.coins());
        Play.idle(6000);
        for (int i = 1; i < 10; i++) answer(g, level1[i], wrongOption(level1[i]));

        String s = Play.screen(Play.root(g));
        // With no right answers the level fails with one star and states the pass mark of five. No
        // correction round is offered.
        assertTrue(s, s.startsWith("المستوى لم يفتح\n★\n"));
        assertTrue(s, s.contains("محتاج خمسة إجابات صحيحة على الأقل."));
        assertFalse(s, s.contains("صحّح"));
        assertEquals(1, store.level());
        assertEquals(10, store.totalWrong());
    }

    @Test public void wrongAnswersAreReplayedInTimedCorrectionRounds() {
        GameActivity g = level(1);
        // Wrong at positions 5 to 9 leaves five right, exactly the pass mark, so the level passes
        // with two stars.
        play(g, level1, 5, 6, 7, 8, 9);
        // Passed, but 165 XP is short of the 250 that level 2 needs.
        String s = Play.screen(Play.root(g));
        assertTrue(s, s.startsWith("مبروك، نجحت\n★★\n"));
        // The 250 XP needed minus the 165 earned gives the 85 that the result names as missing.
        assertTrue(s, s.contains("محتاج خمسة وثمانون نقطة خبرة"));
        assertEquals(1, store.level());

        Play.click(Play.root(g), "صحّح الإجابات الغلط");
        Intent it = shadowOf(g).getNextStartedActivity();
        // The correction intent carries the positions of the wrong questions in level 1, in order.
        assertArrayEquals(new int[]{5, 6, 7, 8, 9}, it.getIntArrayExtra("correct"));
        GameActivity c = start(it);
        s = Play.screen(Play.root(c));
        assertTrue(s, s.startsWith("تصحيح إجابات المستوى واحد\n"));
        // A correction round of five questions runs on a forty-second clock and opens on the first
        // wrong question.
        assertTrue(s, s.contains("الوقت الباقي: أربعون ثانية\n" + level1[5].text));

        Bank.Q[] round = {level1[5], level1[6], level1[7], level1[8], level1[9]};
        // Missing round[1] again leaves only position 6 for the next correction round, which with
        // one question allows thirty seconds.
        play(c, round, 1);
        Play.click(Play.root(c), "صحّح تاني");
        Intent again = shadowOf(c).getNextStartedActivity();
        assertArrayEquals(new int[]{6}, again.getIntArrayExtra("correct"));
        assertTrue(Play.screen(Play.root(start(again))).contains("الوقت الباقي: ثلاثون ثانية\n" + level1[6].text));
    }

    @Test public void timedRoundCountsDownAndTimeUpCountsAsWrong() {
        // Timed rounds are a stored setting, so this must be set before the activity is built; the
        // clock already shows forty-five right after setup.
        store.setTimedRounds(true);
        GameActivity g = level(1);
        assertTrue(Play.texts(Play.root(g)).contains("الوقت الباقي: خمسة وأربعون ثانية"));
        Play.idle(1000);
        assertTrue(Play.texts(Play.root(g)).contains("الوقت الباقي: أربعة وأربعون ثانية"));
        Play.click(Play.root(g), "تغيير السؤال"); // the new question's time starts afresh, once
        Play.idle(1000);
        // Changing the question restarted the clock at forty-five, so one more second reads
        // forty-four again.
        assertTrue(Play.texts(Play.root(g)).contains("الوقت الباقي: أربعة وأربعون ثانية"));
        // Changing the question in level 1 brings in level 2's first question, which is the one
        // left to run out of time.
        Bank.Q q = Bank.level(g, 2)[0];
        // 44 more seconds empties the clock, which was at forty-four.
        Play.idle(44000);
        assertTrue(Play.texts(Play.root(g)).contains("الوقت خلص. الإجابة الصحيحة هي " + q.opts[q.correct]));
        assertEquals(GREEN, color(option(g, q, q.correct)));
        // On time-up the right option is lit green and disabled, and the lapse counts as one wrong
        // answer.
        assertFalse(option(g, q, q.correct).isEnabled());
        assertEquals(1, store.totalWrong());
    }

    /**
     * Turns Arabic number words back into an int by trying each value 0..100 through Num.words;
     * words outside that range fail the test.
     */
    private static int percent(String words) {
        for (int i = 0; i <= 100; i++) if (Num.words(i).equals(words)) return i;
        throw new AssertionError(words);
    }

    @Test public void lifelinesAreFreeOnceThenTakenFromTheInventory() {
        GameActivity g = level(1);
        Bank.Q q = level1[0];
        View r = Play.root(g);

        Play.click(r, "حذف إجابتين");
        // Removing two answers turns two option labels into a dash, and the right one stays
        // enabled. The lifeline button then reads as unavailable.
        assertEquals(2, Play.texts(r).stream().filter("—"::equals).count());
        assertTrue(option(g, q, q.correct).isEnabled());
        assertFalse(Play.button(r, "حذف إجابتين").isEnabled());
        assertEquals("حذف إجابتين\nغير متاح", Play.button(r, "حذف إجابتين").getText().toString());

        Play.click(r, "رأي الجمهور");
        String poll = Play.texts(r).stream().filter(t -> t.startsWith("رأي الجمهور:")).findFirst().get();
        Map<Integer, Integer> share = new HashMap<>();
        // After the prefix, the poll holds four entries split on a full stop with an optional
        // space. Each percentage lies between the space after the answer's letter and the per-cent
        // suffix.
        String[] parts = poll.substring("رأي الجمهور: ".length()).split("\\. ?");
        int sum = 0;
        for (int i = 0; i < 4; i++) {
            String p = parts[i].substring(parts[i].indexOf(' ', "الإجابة ".length()) + 1, parts[i].indexOf(" بالمئة"));
            share.put(i, percent(p));
            sum += share.get(i);
        }
        assertEquals(100, sum);
        // The shares must total exactly 100, and the right answer's share must be at least as
        // large as each other one.
        for (int i = 0; i < 4; i++) assertTrue(share.get(q.correct) >= share.get(i));

        Play.click(r, "تغيير السؤال");
        Bank.Q next = Bank.level(g, 2)[0];
        assertTrue(Play.screen(r).contains(next.text));

        Play.click(r, "الاتصال بصديق");
        // The friend's reply comes after a delay. Waiting 2300 ms lets it appear, and by then all
        // four lifelines have counted.
        Play.idle(2300);
        assertTrue(Play.screen(r).contains("صاحبك"));
        assertEquals(4, store.lifelinesUsed());

        store.addInv("remove", 1); // as if bought in the shop
        // The lifeline labels refresh with the next question, so the bought item only shows after
        // answering.
        answer(g, next, next.correct);
        assertEquals("حذف إجابتين\nمتبقي واحد", Play.button(r, "حذف إجابتين").getText().toString());
        Play.click(r, "حذف إجابتين");
        // With the free use spent, this use takes the single bought item and leaves none.
        assertEquals(0, store.inv("remove"));
        assertFalse(Play.button(r, "حذف إجابتين").isEnabled());
    }

    @Test public void aFriendWhoCallsBackAfterTheAnswerSaysNothing() {
        GameActivity g = level(1);
        // This item is for the second call below, after the level's free call is spent.
        store.addInv("friend", 1);
        Play.click(Play.root(g), "الاتصال بصديق");
        // The answer moves on before the reply's delay passes, so the pending reply must not show
        // on the next question.
        answer(g, level1[0], level1[0].correct);
        String s = Play.screen(Play.root(g));
        assertTrue(s, s.contains(level1[1].text));
        assertFalse(s, s.contains("صاحبك"));

        // Answers questions 1 to 8 right, leaving level1[9] as the round's last.
        play(g, Arrays.copyOfRange(level1, 1, 9));
        Play.click(Play.root(g), "الاتصال بصديق"); // the round ends before the friend calls back
        answer(g, level1[9], level1[9].correct);
        assertTrue(Play.screen(Play.root(g)).startsWith("مبروك، نجحت"));
    }

    @Test public void theLastLevelWithDataHasNoQuestionToChangeTo() {
        // Level 5 has no further level in the bank to take a replacement from. Changing the
        // question therefore keeps the question, leaves the lifeline free and counts nothing.
        GameActivity g = level(5);
        View r = Play.root(g);
        Play.click(r, "تغيير السؤال");
        assertTrue(Play.screen(r).contains(Bank.level(g, 5)[0].text));
        assertEquals("تغيير السؤال\nمجاناً", Play.button(r, "تغيير السؤال").getText().toString());
        assertEquals(0, store.lifelinesUsed());
    }

    @Test public void levelsPastTheBankFallBackToLevelOne() {
        // Level 7 keeps its own number in the title but plays level 1's questions.
        GameActivity g = level(7);
        String s = Play.screen(Play.root(g));
        assertTrue(s, s.startsWith("المستوى سبعة\n"));
        assertTrue(s, s.contains(level1[0].text));
    }

    @Test public void leavingALevelAsksFirst() {
        GameActivity g = level(1);
        g.onBackPressed();
        Play.idle(0);
        AlertDialog d = Play.dialog();
        assertEquals("خروج من المستوى", Play.texts(Play.dialogView()).get(0));
        // Declining closes the dialog and keeps the level open.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Play.idle(0);
        assertFalse(d.isShowing());
        assertFalse(g.isFinishing());

        // This answer schedules a move to the next question. Leaving through the menu button and
        // confirming must drop that move, as the last check shows.
        option(g, level1[0], level1[0].correct).performClick();
        Play.click(Play.root(g), "الرجوع للقائمة");
        Play.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Play.idle(6000);
        assertTrue(g.isFinishing());
        assertTrue(Play.screen(Play.root(g)).contains(level1[0].text)); // the answer moved nothing on
    }

    @Test public void anAnswerMovesOnOnlyWhileTheLevelIsShown() {
        // The controller is kept so the same activity can be paused, stopped, started and resumed.
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, levelIntent(1)).setup();
        option(c.get(), level1[0], level1[0].correct).performClick();
        c.pause().stop();
        // While stopped, the six seconds pass without the next question appearing. After resuming,
        // the move happens within 1500 ms.
        Play.idle(6000);
        assertTrue(Play.screen(Play.root(c.get())).contains(level1[0].text));
        c.start().resume();
        Play.idle(1500);
        assertTrue(Play.screen(Play.root(c.get())).contains(level1[1].text));
    }
}

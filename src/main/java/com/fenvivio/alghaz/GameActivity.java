/*
 * Runs one round of four-option questions for a level: either a normal round over the level's full
 * question list, or a timed correction round over a subset chosen by index in the launching
 * Intent. onCreate loads the questions, build creates the views once, and showQuestion refills
 * them for position idx. answer or onTimeUp scores the question, sets answered and locks the
 * options; then an auto-advance on the advancer handler calls nextQuestion, until showResult
 * replaces the screen with a summary and replay buttons. Rewards and stats go to Store as they
 * happen, while per-round counters stay in fields. The answered flag gates answering, lifelines
 * and advancing.
 */
package com.fenvivio.alghaz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class GameActivity extends Activity {

    /**
     * Holds saved progress such as coins, XP, level, inventory and settings; every reward and stat
     * in the round is written through it at once, so leaving mid-round keeps what was already
     * earned.
     */
    private Store store;
    private Sfx sfx;
    private Voice voice;
    private int level;
    /**
     * The round's question list: the whole level in a normal round, or a subset in correction
     * mode; lifelineChange overwrites entries in place.
     */
    private Bank.Q[] questions;
    /**
     * Questions of the next level, read by the same position idx; null in correction mode and on
     * the last level, so the change lifeline then finds no replacement.
     */
    private Bank.Q[] extras;
    /**
     * idx is the position in questions; correct and wrong count this round only; streak drops to
     * zero on a wrong answer or a time-out.
     */
    private int idx = 0, correct = 0, wrong = 0, streak = 0, bestStreak = 0;
    /**
     * Totals for this round only, shown on the result screen; Store receives the same amounts as
     * they are earned.
     */
    private int coinsEarned = 0, xpEarned = 0;
    /**
     * answered is true from a question's answer or time-out until showQuestion shows the next one;
     * finished becomes true once the result screen is built.
     */
    private boolean answered = false, finished = false;
    /**
     * One flag per lifeline, indexed like L_NAMES and L_KEYS; each lifeline is free once per
     * round, and later uses draw from inventory.
     */
    private boolean[] usedFree = new boolean[4];

    // timed mode
    private boolean timed = false;
    /**
     * Set when the Intent carries a non-empty "correct" array; it blocks level-completion rewards
     * and leaves extras null.
     */
    private boolean correctionMode = false;
    /**
     * perQSeconds is the countdown length for each question; remaining counts down once per tick.
     */
    private int perQSeconds = 0, remaining = 0;
    /**
     * Carries only timer ticks, so stopTimer can clear all of them without touching the advance.
     */
    private final Handler ticker = new Handler();
    private boolean timerOn = false;
    /**
     * Positions in questions, not level indices, that were answered wrong or timed out, in the
     * order they happened.
     */
    private final ArrayList<Integer> wrongIdx = new ArrayList<>();

    // views
    private TextView header, cat, qtext, status, timerText;
    private Button[] opts = new Button[4];
    private Button[] lifelines = new Button[4];
    /**
     * Labels and Store inventory keys share their index with usedFree and lifelines: 0 remove, 1
     * audience, 2 change, 3 friend.
     */
    private static final String[] L_NAMES = {"حذف إجابتين", "رأي الجمهور", "تغيير السؤال", "الاتصال بصديق"};
    private static final String[] L_KEYS = {"remove", "audience", "change", "friend"};
    // handler-based auto-advance to the next question, cancelable
    private final Handler advancer = new Handler();
    /**
     * Short spoken summary of the last answer, handed to announceThenAdvance.
     */
    private String shortFeedback = "";
    /**
     * The single advance runnable; scheduleAdvance removes it before reposting, so at most one
     * copy is pending.
     */
    private final Runnable advanceRun = new Runnable() {
        public void run() { nextQuestion(); }
    };

    @Override
    protected void onCreate(Bundle s) {
        super.onCreate(s);
        // The saved effect volume is applied before any sound plays.
        store = Store.get(this); sfx = Sfx.get(this); sfx.setVolumePercent(store.sfxVolume()); voice = Voice.get(this);
        // Without a "level" extra the saved current level is played; the value is then clamped to
        // 1..Bank.TOTAL_LEVELS, so 0 becomes 1.
        level = getIntent().getIntExtra("level", store.level());
        if (level < 1) level = 1; if (level > Bank.TOTAL_LEVELS) level = Bank.TOTAL_LEVELS;
        store.setCurLevel(level);
        // A non-empty array here switches the round into correction mode; its values are indices
        // into the level's questions.
        int[] corr = getIntent().getIntArrayExtra("correct");

        Bank.Q[] full = Bank.level(this, level);
        // If the level can't be loaded, level 1's questions are used, while level and the title
        // keep the requested number.
        if (full == null) full = Bank.level(this, 1);
        // With nothing to play, only an error screen with a back button is shown; questions stays
        // null and neither the round views nor the timer are built.
        if (full == null || full.length == 0) {
            LinearLayout root = Ui.root(this, "مشكلة في تحميل الألغاز", null);
            root.addView(Ui.text(this, "معلش، الألغاز ما اتحملتش. دوس رجوع للقائمة وجرب تاني.", 18, 0xFFFFFFFF));
            root.addView(Ui.button(this, "رجوع", "ارجع للقائمة الرئيسية", new View.OnClickListener() {
                public void onClick(View v) { finish(); }
            }));
            Ui.speak(root, "معلش، الألغاز ما اتحملتش. دوس رجوع للقائمة وجرب تاني.");
            return;
        }

        if (corr != null && corr.length > 0) {
            correctionMode = true;
            // Defaults to 40 seconds per question when the launcher gave none.
            perQSeconds = getIntent().getIntExtra("seconds", 40);
            Bank.Q[] sub = new Bank.Q[corr.length];
            for (int i = 0; i < corr.length && i < full.length; i++) {
                // Out-of-range indices are clamped, not rejected: with 10 questions, -3 maps to 0
                // and 12 maps to 9.
                int qi = corr[i]; if (qi < 0) qi = 0; if (qi >= full.length) qi = full.length - 1;
                sub[i] = full[qi];
            }
            // Correction rounds are always timed, whatever the saved setting says.
            questions = sub; timed = true;
        } else {
            questions = full;
            // The change lifeline takes the question at the same position from the next level;
            // level 94 has none.
            extras = level < Bank.TOTAL_LEVELS ? Bank.level(this, level + 1) : null;
            // Normal rounds follow the saved timed setting, at 45 seconds per question.
            timed = store.timedRounds();
            perQSeconds = 45;
        }
        // Start time for the playtime total and the duration shown on the result screen.
        startMs = System.currentTimeMillis();
        // build has to run before showQuestion, which writes into the views it creates.
        build();
        showQuestion();
        sfx.play("open");
    }

    /**
     * Returns zero when no questions were loaded, so the counts in headers and checks stay
     * defined.
     */
    private int qcount() { return questions == null ? 0 : questions.length; }

    /**
     * Creates the round's views once; later code only changes their text, colour and enabled
     * state. Answer buttons pass their index 0..3 to answer, and lifeline buttons pass theirs to
     * useLifeline, two per right-to-left row.
     */
    private void build() {
        LinearLayout root = Ui.root(this, (correctionMode ? "تصحيح إجابات المستوى " : "المستوى ") + Num.words(level), null);
        header = Ui.text(this, "", 16, 0xFFFFC53D); header.setFocusable(true); root.addView(header);
        cat = Ui.text(this, "", 14, 0xFF9FB0D0); root.addView(cat);
        timerText = Ui.text(this, "", 16, 0xFFFF9F43); timerText.setFocusable(true); root.addView(timerText);

        qtext = Ui.text(this, "", 21, 0xFFFFFFFF);
        qtext.setFocusable(true); qtext.setPadding(Ui.dp(this, 6), Ui.dp(this, 12), Ui.dp(this, 6), Ui.dp(this, 12));
        root.addView(qtext);

        for (int i = 0; i < 4; i++) {
            // The index is copied into a final local so each listener keeps its own choice.
            final int ii = i;
            opts[i] = Ui.button(this, "", null, new View.OnClickListener() {
                public void onClick(View v) { answer(ii); }
            });
            opts[i].setTextSize(19);
            root.addView(opts[i]);
        }

        status = Ui.text(this, "", 16, 0xFFFFE9A8); status.setFocusable(true); root.addView(status);

        LinearLayout row1 = new LinearLayout(this);
        row1.setOrientation(LinearLayout.HORIZONTAL);
        row1.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        for (int i = 0; i < 2; i++) {
            final int li = i;
            lifelines[i] = Ui.smallButton(this, L_NAMES[i], null, new View.OnClickListener() {
                public void onClick(View v) { useLifeline(li); }
            });
            row1.addView(lifelines[i]);
        }
        root.addView(row1);

        LinearLayout row2 = new LinearLayout(this);
        row2.setOrientation(LinearLayout.HORIZONTAL);
        row2.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        for (int i = 2; i < 4; i++) {
            final int li = i;
            lifelines[i] = Ui.smallButton(this, L_NAMES[i], null, new View.OnClickListener() {
                public void onClick(View v) { useLifeline(li); }
            });
            row2.addView(lifelines[i]);
        }
        root.addView(row2);

        root.addView(Ui.button(this, "الرجوع للقائمة", "اخرج من المستوى وارجع للقائمة",
                new View.OnClickListener() { public void onClick(View v) { sfx.play("back"); confirmExit(); } }));
    }

    /**
     * Valid only while idx < qcount(); nextQuestion checks this before showQuestion calls it.
     */
    private Bank.Q cur() { return questions[idx]; }

    /**
     * Clears answered and any pending advance first, so a stale advance can't skip the new
     * question; it then re-enables and recolours all four options, undoing removals and answer
     * colours.
     */
    private void showQuestion() {
        answered = false; cancelAdvance();
        Bank.Q q = cur();
        header.setText("السؤال " + Num.words(idx + 1) + " من " + Num.words(qcount())
                + "   |   النقاط " + Num.words(store.coins()));
        // The spoken description differs from the visible header: it uses an ordinal for the
        // position and words the coins as a count.
        header.setContentDescription("السؤال " + Num.ordinal(idx + 1) + " من " + Num.words(qcount())
                + ". عندك " + Num.words(store.coins()) + " عملة");
        cat.setText("الفئة: " + q.cat);
        qtext.setText(q.text);
        qtext.setContentDescription(q.text);
        for (int i = 0; i < 4; i++) {
            opts[i].setEnabled(true);
            opts[i].setText(q.letter(i) + ") " + q.opts[i]);
            opts[i].setContentDescription("الإجابة " + Num.ordinal(i + 1) + ": " + q.opts[i]);
            opts[i].setTextColor(Color.WHITE); opts[i].setBackgroundResource(R.drawable.btn);
        }
        status.setText("اختر الإجابة الصحيحة");
        status.setContentDescription("اختر الإجابة الصحيحة");
        updateLifelines();
        opts[0].requestFocus();
        // announce once speech is idle
        Ui.speakWhenIdle(opts[0], "السؤال " + Num.ordinal(idx + 1) + " من " + Num.words(qcount()) + ". " + q.text);
        // The timer restarts from perQSeconds on every question, including one swapped in by the
        // change lifeline.
        if (timed) startTimer(); else { timerText.setText(""); timerText.setContentDescription(""); }
    }

    // ---------- answering ----------
    private void answer(int choice) {
        // Ignores every tap after the first, and any tap after a time-out, for this question.
        if (answered) return;
        // Stopping the timer first keeps onTimeUp from scoring this question again.
        stopTimer();
        Bank.Q q = cur();
        answered = true;
        boolean ok = (choice == q.correct);
        int tier = tier(level);
        String pn = store.playerName();
        if (ok) {
            correct++; streak++; if (streak > bestStreak) bestStreak = streak;
            store.setBestStreak(streak);
            // Per-answer rewards grow with tier: tier 1 gives 15 coins and 15 XP, and tier 5 gives
            // 35 coins and 27 XP.
            int gain = 10 + 5 * tier, xp = 12 + 3 * tier;
            coinsEarned += gain; xpEarned += xp;
            store.addCoins(gain); store.addXp(xp);
            store.addCatCorrect(q.cat, 1); store.bumpDay("correct", 1);
            // The spoken reaction starts 120 ms after the effect, through playThen.
            sfx.playThen("correct", 120, new Runnable() { public void run() { voice.sayRandom(Voice.CORRECT1, Voice.CORRECT5); } });
            opts[choice].setBackgroundColor(Color.parseColor("#FF2E7D32")); opts[choice].setTextColor(Color.WHITE);
            String fb = Msgs.pick(this, "correct", pn, level, gain, xp, streak, passTarget(level));
            status.setText(fb); status.setContentDescription(fb);
            shortFeedback = "إجابة صحيحة";
            // From the third straight correct answer the streak effect plays every time; the
            // spoken streak line plays only at 3, 6, 9 and so on, 3.6 seconds later.
            if (streak >= 3) {
                // play the streak sound once the voice finishes, then a spoken streak line every 3 in a row
                playAfterVoice("streak", 200);
                if (streak % 3 == 0) speakLater(status, Msgs.pick(this, "streak", pn, level, gain, xp, streak, passTarget(level)), 3600);
            }
        } else {
            // Records the round position so the result screen can offer a correction round.
            wrong++; streak = 0; wrongIdx.add(idx);
            store.addAnswered(0, 1); store.bumpDay("wrong", 1);
            sfx.playThen("wrong", 120, new Runnable() { public void run() { voice.sayRandom(Voice.WRONG1, Voice.WRONG4); } });
            opts[choice].setBackgroundColor(Color.parseColor("#FFB3261E"));
            // The correct option turns green, and its description is rewritten so a screen reader
            // names it.
            opts[q.correct].setBackgroundColor(Color.parseColor("#FF2E7D32"));
            opts[q.correct].setContentDescription("الإجابة الصحيحة: " + q.opts[q.correct]);
            String base = Msgs.pick(this, "wrong", pn, level, coinsEarned, xpEarned, streak, passTarget(level));
            String fb = base + ". الإجابة الصحيحة هي " + q.opts[q.correct];
            status.setText(fb); status.setContentDescription(fb);
            shortFeedback = "إجابة غلط. الإجابة الصحيحة هي " + q.opts[q.correct];
        }
        // Correct answers are counted in Store here; wrong ones were counted in the branch above.
        if (ok) store.addAnswered(1, 0);
        // lock options so users can't re-answer during feedback
        for (int i = 0; i < 4; i++) opts[i].setEnabled(false);

        // wait for the voice to finish before announcing the feedback, then a readable pause
        boolean a11y = a11yOn();
        // Delay before advancing, counted from when the feedback is spoken: 1200 ms after a
        // correct answer and 1600 after a wrong one, or 2600 and 3400 with touch exploration on.
        int after = ok ? (a11y ? 2600 : 1200) : (a11y ? 3400 : 1600);
        announceThenAdvance(status, shortFeedback, after);
    }

    /** Plays a sound effect once the voice has stopped speaking (or after 9 seconds). */
    private void playAfterVoice(final String fx, final long pause) {
        // A fresh handler, so neither cancelAdvance nor stopTimer clears this wait.
        final Handler h = new Handler();
        final long start = System.currentTimeMillis();
        h.postDelayed(new Runnable() {
            public void run() {
                boolean done = !voice.isSpeaking();
                // After 9 seconds of continuous speech the effect plays anyway. The voice is polled
                // every 150 ms.
                boolean timedOut = (System.currentTimeMillis() - start > 9000);
                if (done || timedOut) sfx.play(fx); else h.postDelayed(this, 150);
            }
        }, pause);
    }

    /** Speaks the text once the voice is idle (or after 9 seconds), then schedules the advance. */
    private void announceThenAdvance(final View v, final String text, final long pause) {
        // Posts on advancer so that cancelAdvance, called from showQuestion, onPause and
        // confirmExit, also drops this wait; the first check runs 350 ms after the answer, then
        // every 150 ms.
        final long start = System.currentTimeMillis();
        advancer.postDelayed(new Runnable() {
            public void run() {
                boolean done = !voice.isSpeaking();
                boolean timedOut = (System.currentTimeMillis() - start > 9000);
                // The advance delay starts once the feedback is spoken, not at the moment of the
                // answer.
                if (done || timedOut) { Ui.speak(v, text); scheduleAdvance(pause); }
                else advancer.postDelayed(this, 150);
            }
        }, 350);
    }

    /**
     * True only when touch exploration is on, not for every accessibility service; any exception
     * reads as off.
     */
    private boolean a11yOn() {
        try {
            android.view.accessibility.AccessibilityManager am =
                    (android.view.accessibility.AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);
            return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
        } catch (Exception e) { return false; }
    }

    /** Single cancelable auto-advance. */
    private void scheduleAdvance(long delayMs) {
        // Removing first keeps at most one advance pending, even when onResume and the feedback
        // wait both schedule one.
        advancer.removeCallbacks(advanceRun);
        advancer.postDelayed(advanceRun, delayMs);
    }
    /**
     * Clears every callback on advancer, including a pending announceThenAdvance poll, not only
     * advanceRun.
     */
    private void cancelAdvance() { advancer.removeCallbacksAndMessages(null); }

    private void speakLater(final View v, final String text, long delayMs) {
        // A fresh handler each call, so these speeches are not cancelled when the question changes
        // or the activity pauses.
        new Handler().postDelayed(new Runnable() { public void run() { Ui.speakWhenIdle(v, text); } }, delayMs);
    }

    private void nextQuestion() {
        if (!answered) return; // guard against stray calls
        // Drops any other advance still pending.
        cancelAdvance();
        idx++;
        // Past the last question the result screen replaces the round, and idx stays at qcount().
        if (idx >= qcount()) { showResult(); return; }
        showQuestion();
    }

    /**
     * Tier rises by one every 1200 levels and stops at 5: levels 1 to 1200 are tier 1, 1201 is
     * tier 2, and 4801 and above are tier 5.
     */
    private int tier(int lvl) { return Math.min(5, (lvl - 1) / 1200 + 1); }

    // ---------- timer ----------
    private void startTimer() {
        // stopTimer clears any older tick chain first, so two chains never run together.
        stopTimer(); remaining = perQSeconds; timerOn = true;
        timerText.setText(""); timerText.setContentDescription("");
        tick();
    }
    private void stopTimer() { timerOn = false; ticker.removeCallbacksAndMessages(null); }
    /**
     * Each tick shows remaining, then decrements it and reposts itself a second later; the tick
     * that finds zero calls onTimeUp. With 45 seconds the display runs from 45 to 1, and time runs
     * out on the 46th tick.
     */
    private void tick() {
        if (!timerOn) return;
        if (remaining <= 0) { onTimeUp(); return; }
        String left = "الوقت الباقي: " + Num.words(remaining) + " ثانية";
        timerText.setText(left); timerText.setContentDescription(left);
        if (remaining <= 10) {
            // In the last ten seconds the tick's pitch rises 0.06 per second, from 1.0 at ten to
            // 1.54 at one; the spoken countdown needs both countdown and speech settings on.
            sfx.play("wheel_tick", 1.0f + (10 - remaining) * 0.06f, 1.0f);
            if (store.countdownOn() && store.speechOn()) voice.sayCountdown(remaining);
        }
        remaining--;
        ticker.postDelayed(new Runnable() { public void run() { tick(); } }, 1000);
    }
    private void onTimeUp() {
        stopTimer();
        // If answer ran first, the question is already scored.
        if (answered) return;
        // A time-out scores as a wrong answer with no option chosen, including the streak reset
        // and a wrongIdx entry.
        Bank.Q q = cur(); answered = true; wrong++; streak = 0; wrongIdx.add(idx);
        store.addAnswered(0, 1); store.bumpDay("wrong", 1);
        sfx.playThen("gameover", 120, new Runnable() { public void run() { voice.sayRandom(Voice.WRONG1, Voice.WRONG4); } });
        for (int i = 0; i < 4; i++) opts[i].setEnabled(false);
        opts[q.correct].setBackgroundColor(Color.parseColor("#FF2E7D32"));
        String msg = "الوقت خلص. الإجابة الصحيحة هي " + q.opts[q.correct];
        status.setText(msg); status.setContentDescription(msg);
        speakLater(status, msg, 1400);
        // The advance is scheduled directly, 3.8 seconds on, without waiting for the voice as
        // answer does.
        scheduleAdvance(3800);
    }

    // ---------- lifelines ----------
    private boolean available(int lifeline) {
        // A lifeline is available while its free use is unspent or the inventory holds at least
        // one.
        return !usedFree[lifeline] || store.inv(L_KEYS[lifeline]) > 0;
    }
    private void updateLifelines() {
        for (int i = 0; i < 4; i++) {
            // The label says free, gives the inventory count left, or says unavailable.
            String left = !usedFree[i] ? "مجاناً" : (store.inv(L_KEYS[i]) > 0 ? ("متبقي " + Num.words(store.inv(L_KEYS[i]))) : "غير متاح");
            lifelines[i].setText(L_NAMES[i] + "\n" + left);
            lifelines[i].setContentDescription(L_NAMES[i] + "، " + left);
            // Every lifeline is disabled once the question is answered, until the next
            // showQuestion.
            lifelines[i].setEnabled(!answered && available(i));
        }
    }
    private void spendLifeline(int lifeline) {
        // The free use is always spent before any inventory.
        if (!usedFree[lifeline]) usedFree[lifeline] = true; else store.useInv(L_KEYS[lifeline]);
        store.addLifelineUse(); store.bumpDay("lifelines", 1);
        updateLifelines();
    }
    private void useLifeline(int lifeline) {
        // Lifelines can't be used after the question is scored.
        if (answered) return;
        if (!available(lifeline)) return;
        boolean used = false;
        switch (lifeline) {
            case 0: used = lifelineRemove(); break;
            case 1: used = lifelineAudience(); break;
            case 2: used = lifelineChange(); break;
            default: used = lifelineFriend(); break;
        }
        // Only a lifeline that acted is charged and recorded; lifelineChange returns false when
        // there is no replacement.
        if (used) { spendLifeline(lifeline); focusFirstAnswer(); }
    }
    private void focusFirstAnswer() {
        // Focus skips options that lifelineRemove disabled.
        for (int i = 0; i < 4; i++) if (opts[i].isEnabled()) { opts[i].requestFocus(); return; }
    }

    private boolean lifelineRemove() {
        Bank.Q q = cur();
        sfx.playThen("remove_two", 100, new Runnable() { public void run() { voice.say(Voice.L_REMOVE); } });
        int rem = 0;
        // Disables the first two wrong options in index order: with the correct answer at 1,
        // options 0 and 2 are removed and 3 stays; showQuestion re-enables all four.
        for (int i = 0; i < 4 && rem < 2; i++) {
            if (i != q.correct) { opts[i].setEnabled(false); opts[i].setText("—"); opts[i].setContentDescription("تم حذف هذه الإجابة"); rem++; }
        }
        status.setText("تم حذف إجابتين");
        status.setContentDescription("تم حذف إجابتين");
        return true;
    }

    private boolean lifelineAudience() {
        Bank.Q q = cur();
        sfx.playThen("audience", 100, new Runnable() { public void run() { voice.say(Voice.L_AUDIENCE); } });
        // The correct option gets 45 to 74 percent. Two wrong options get a third of the rest,
        // rounded down, and the last gets the remainder, so the four sum to 100: base 60 gives 13,
        // 13 and 14.
        int base = 45 + (int)(Math.random() * 30);
        int rem = 100 - base, x = rem / 3;
        int[] p = new int[4]; int wi = 0;
        for (int i = 0; i < 4; i++) {
            if (i == q.correct) p[i] = base;
            else { if (wi == 0) p[i] = x; else if (wi == 1) p[i] = x; else p[i] = rem - x - x; wi++; }
        }
        StringBuilder sb = new StringBuilder("رأي الجمهور: ");
        for (int i = 0; i < 4; i++) {
            sb.append("الإجابة ").append(Num.ordinal(i + 1)).append(" ").append(Num.words(p[i])).append(" بالمئة. ");
        }
        status.setText(sb.toString());
        status.setContentDescription(sb.toString());
        speakLater(status, sb.toString(), 1200);
        return true;
    }

    private boolean lifelineChange() {
        sfx.playThen("change_q", 100, new Runnable() { public void run() { voice.say(Voice.L_CHANGE); } });
        Bank.Q newQ = null;
        // Takes the next level's question at the same position; without it nothing changes and the
        // lifeline isn't spent.
        if (extras != null && extras.length > idx) newQ = extras[idx];
        if (newQ == null) return false;
        // Overwrites the round's slot, so later cur() calls return the new question, and
        // showQuestion restarts the timer for it.
        questions[idx] = newQ;
        showQuestion();
        // Set after showQuestion, which would otherwise overwrite it with the default prompt.
        status.setText("تم تغيير السؤال");
        status.setContentDescription("تم تغيير السؤال");
        return true;
    }

    private boolean lifelineFriend() {
        final Bank.Q q = cur();
        sfx.playThen("phone_ring", 0, new Runnable() { public void run() { voice.say(Voice.L_FRIEND); } });
        // About three calls in four report the correct option; the rest end with the friend not
        // answering.
        final boolean sure = Math.random() < 0.75;
        int pick = q.correct;
        if (!sure) { do { pick = (int)(Math.random() * 4); } while (pick == q.correct); }
        final int answerIdx = pick;
        // The result appears 2.2 seconds later, after the pickup sound, unless the question has
        // been answered or changed by then.
        new Handler().postDelayed(new Runnable() { public void run() {
            // The reference check catches a question swapped by lifelineChange during the
            // 2.2-second wait.
            if (answered || cur() != q) return;
            sfx.play("phone_pickup");
            if (sure) {
                // The clip for the named option is offset from F_ORD1 by its index.
                voice.sayChain(new int[]{Voice.F_INTRO, Voice.F_ORD1 + answerIdx, Voice.F_BYE});
                status.setText("صاحبك شبه متأكد إن الإجابة هي: " + q.opts[answerIdx]);
            } else {
                voice.sayChain(new int[]{Voice.F_NORESPONSE});
                status.setText("صاحبك مش بيرد، حاول لوحدك");
            }
            status.setContentDescription(status.getText().toString());
        }}, 2200);
        return true;
    }

    // ---------- result ----------
    private long startMs;

    private void showResult() {
        // finished makes back leave directly and stops onResume from scheduling an advance.
        stopTimer(); finished = true;
        long took = System.currentTimeMillis() - startMs;
        store.addPlayMs(took);
        int tier = tier(level);
        int target = passTarget(level);
        // Passing needs at least passTarget(level) correct answers, for example 5 at level 500 or
        // below.
        boolean passed = correct >= target;
        String pn = store.playerName();
        // Completion rewards are given in normal rounds only: tier 1 gets 90 XP and 150 coins,
        // plus 100 of each for a perfect round.
        if (!correctionMode && passed) {
            int gainXp = 60 + 30 * tier, perfBonus = 100;
            int gc = 100 + 50 * tier;
            xpEarned += gainXp; coinsEarned += gc;
            store.addXp(gainXp); store.addCoins(gc);
            store.addLevelDone(); store.bumpDay("levels", 1);
            if (correct == qcount()) {
                store.addPerfect(); store.bumpDay("perfect", 1);
                xpEarned += perfBonus; coinsEarned += perfBonus;
                store.addXp(perfBonus); store.addCoins(perfBonus);
            }
            // The saved level moves up only when this round was the saved level, it isn't the last
            // level, and total XP reaches the next level's requirement; a pass alone doesn't
            // unlock.
            if (level == store.level() && level < Bank.TOTAL_LEVELS && store.xp() >= Store.needXpFor(level + 1)) {
                store.setLevel(level + 1);
            }
        }
        // The daily coin stat gets the whole round's coins, both per answer and for completion.
        store.bumpDay("coins", coinsEarned);

        // Runs after all of the round's stats are stored; returns the achievements unlocked now.
        ArrayList<Ach.Def> unlocked = Ach.check(this);

        LinearLayout root = Ui.root(this, passed ? "مبروك، نجحت" : (correctionMode ? "نتيجة التصحيح" : "المستوى لم يفتح"), null);

        int stars;
        // A perfect round or target+2 correct earns 3 stars, at least target earns 2, and anything
        // less 1; with target 5, 7 correct gives 3, 5 or 6 give 2, and 4 gives 1.
        if (correct == qcount()) stars = 3;
        else if (correct >= target + 2) stars = 3;
        else if (correct >= target) stars = 2;
        else stars = 1;
        String starsStr = stars == 3 ? "★★★" : (stars == 2 ? "★★" : "★");
        TextView st = Ui.text(this, starsStr, 34, 0xFFFFC53D); st.setGravity(Gravity.CENTER);
        st.setContentDescription("تقييمك " + Num.words(stars) + " من ثلاثة نجوم");
        root.addView(st);

        StringBuilder sum = new StringBuilder();
        sum.append("الإجابات الصحيحة: ").append(Num.words(correct)).append("\n");
        sum.append("الإجابات الخاطئة: ").append(Num.words(wrong)).append("\n");
        sum.append("المطلوب للنجاح: ").append(Num.words(target)).append("\n");
        sum.append("العملات اللي كسبتها: ").append(Num.words(coinsEarned)).append("\n");
        sum.append("نقاط الخبرة: ").append(Num.words(xpEarned)).append("\n");
        sum.append("الوقت: ").append(Num.duration(took));
        TextView sumT = Ui.text(this, sum.toString(), 18, 0xFFFFFFFF);
        sumT.setContentDescription(sumT.getText().toString().replace("\n", "، "));
        sumT.setFocusable(true);
        root.addView(sumT);

        String goal;
        if (passed) {
            // A saved level above this one means the next level is open, whether it opened now or
            // earlier.
            if (level < store.level()) goal = "المستوى الجديد اتفتح: " + Num.ordinal(level + 1);
            else {
                // Shown clamped at zero in case the XP already exceeds the requirement.
                int need = Store.needXpFor(level + 1) - store.xp();
                goal = "لسه محتاج خبرة أكتر لفتح المستوى اللي بعده. محتاج " + Num.words(Math.max(0, need)) + " نقطة خبرة";
            }
        } else {
            goal = "محتاج " + Num.words(target) + " إجابات صحيحة على الأقل.";
        }
        TextView goalT = Ui.text(this, goal, 17, 0xFFFFE9A8);
        goalT.setContentDescription(goal);
        root.addView(goalT);

        // The message key is perfect, win or fail; correction rounds use the same keys.
        String msg = Msgs.pick(this, passed ? (correct == qcount() ? "perfect" : "win") : "fail", pn, level, coinsEarned, xpEarned, correct, target);
        if (passed && level < store.level()) msg += ". " + Msgs.pick(this, "unlock", pn, level + 1, coinsEarned, xpEarned, correct, target);
        TextView msgT = Ui.text(this, msg, 17, 0xFFFFC53D);
        msgT.setFocusable(true);
        msgT.setContentDescription(msg);
        root.addView(msgT);

        if (unlocked.size() > 0) {
            StringBuilder ab = new StringBuilder();
            for (Ach.Def a : unlocked) {
                ab.append(Msgs.pick(this, "ach", pn, level, coinsEarned, xpEarned, correct, target)).append(": ").append(a.name).append(". ");
            }
            TextView ach = Ui.text(this, ab.toString(), 17, 0xFFFFC53D);
            ach.setContentDescription(ab.toString()); root.addView(ach);
            // Only the first unlocked achievement's sound plays.
            sfx.play("ach" + unlocked.get(0).sound);
        }

        if (passed) sfx.playThen("levelup", 120, new Runnable() { public void run() { voice.sayRandom(Voice.LEVELUP1, Voice.LEVELUP3); } });
        else sfx.playThen("levelfail", 120, new Runnable() { public void run() { voice.sayRandom(Voice.LEVELFAIL1, Voice.LEVELFAIL2); } });

        if (correctionMode && wrongIdx.size() > 0) {
            final int[] wrongCopy = new int[wrongIdx.size()];
            // wrongIdx holds positions in this round; map them back to the level's question indices
            int[] roundIdx = getIntent().getIntArrayExtra("correct");
            // Maps round positions back to level indices: a round built from [4, 9, 2] with wrong
            // answers at positions 0 and 2 gives [4, 2].
            for (int i = 0; i < wrongCopy.length; i++) wrongCopy[i] = roundIdx[wrongIdx.get(i)];
            // Each further correction round is ten seconds shorter, down to a floor of ten: 40,
            // 30, 20, 10, 10.
            final int sec = Math.max(10, perQSeconds - 10);
            root.addView(Ui.button(this, "صحّح تاني", "جولة تصحيح تانية، " + Num.words(sec) + " ثانية لكل سؤال", new View.OnClickListener() {
                public void onClick(View v) {
                    sfx.play("click");
                    Intent it = new Intent(GameActivity.this, GameActivity.class);
                    it.putExtra("level", level); it.putExtra("correct", wrongCopy); it.putExtra("seconds", sec);
                    startActivity(it); finish();
                }
            }));
        }
        // Offered only when some, but not all, answers were wrong; in a normal round the positions
        // are already level indices.
        if (!correctionMode && wrongIdx.size() > 0 && wrongIdx.size() < qcount()) {
            final int[] wrongCopy = new int[wrongIdx.size()];
            for (int i = 0; i < wrongCopy.length; i++) wrongCopy[i] = wrongIdx.get(i);
            final int sec = 40;
            root.addView(Ui.button(this, "صحّح الإجابات الغلط", "جولة تصحيح للإجابات الغلط، " + Num.words(sec) + " ثانية لكل سؤال", new View.OnClickListener() {
                public void onClick(View v) {
                    sfx.play("click");
                    Intent it = new Intent(GameActivity.this, GameActivity.class);
                    it.putExtra("level", level); it.putExtra("correct", wrongCopy); it.putExtra("seconds", sec);
                    startActivity(it); finish();
                }
            }));
        }
        if (passed && !correctionMode) {
            // The next level is capped at TOTAL_LEVELS, so on the last level this button replays
            // it.
            root.addView(Ui.button(this, "المستوى التالي", "ابدأ المستوى " + Num.ordinal(Math.min(Bank.TOTAL_LEVELS, level + 1)), new View.OnClickListener() {
                public void onClick(View v) {
                    sfx.play("click");
                    Intent it = new Intent(GameActivity.this, GameActivity.class);
                    it.putExtra("level", Math.min(Bank.TOTAL_LEVELS, level + 1));
                    startActivity(it); finish();
                }
            }));
        }
        root.addView(Ui.button(this, "إعادة المستوى", "العب نفس المستوى من الأول", new View.OnClickListener() {
            public void onClick(View v) {
                sfx.play("click");
                Intent it = new Intent(GameActivity.this, GameActivity.class);
                // Starts a normal round with no correction extras.
                it.putExtra("level", level);
                startActivity(it); finish();
            }
        }));
        root.addView(Ui.button(this, "القائمة الرئيسية", "ارجع للقائمة", new View.OnClickListener() {
            public void onClick(View v) { sfx.play("back"); finish(); }
        }));

        // announce the result once speech is idle
        speakLater(st, msg, 2200);
    }

    /** Asks for confirmation before leaving the level. */
    private void confirmExit() {
        // While the dialog is open, the timer and any pending advance keep running.
        new AlertDialog.Builder(this)
                .setTitle("خروج من المستوى")
                .setMessage("هل تريد الخروج من المستوى والرجوع للقائمة؟")
                .setPositiveButton("نعم، اخرج", new DialogInterface.OnClickListener() {
                    // The pending advance is cancelled before finishing, so it can't fire during
                    // teardown.
                    public void onClick(DialogInterface d, int w) { cancelAdvance(); finish(); }
                })
                .setNegativeButton("لا، أكمل", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int w) { sfx.play("click"); }
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        // On the result screen there is nothing to lose, so back leaves without asking.
        if (finished) { finish(); return; }
        confirmExit();
    }

    /**
     * A pending auto-advance, or the feedback wait before it, is cancelled on pause and
     * rescheduled on resume.
     */
    @Override
    protected void onPause() { super.onPause(); cancelAdvance(); }
    @Override
    protected void onResume() {
        super.onResume();
        // Only an answered question still waiting gets its advance again, after 1.5 seconds; the
        // feedback isn't spoken a second time.
        if (answered && !finished) scheduleAdvance(1500);
    }

    /**
     * Clears the advance and timer handlers and stops the voice when the activity goes away.
     */
    @Override
    protected void onDestroy() { super.onDestroy(); cancelAdvance(); stopTimer(); if (voice != null) voice.stop(); }

    /**
     * Public and static so other screens can use it: levels up to 500 need 5 correct, up to 1500
     * need 6, up to 3000 need 7, and higher levels need 8.
     */
    public static int passTarget(int level) {
        if (level <= 500) return 5;
        if (level <= 1500) return 6;
        if (level <= 3000) return 7;
        return 8;
    }
}

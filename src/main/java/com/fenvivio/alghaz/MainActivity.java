/*
 * Main menu screen of the puzzle game: it builds a vertical list of buttons that open the other
 * screens and keeps a status text showing the player's name, unlocked level, experience and coins.
 * onCreate loads the shared Store and Sfx, applies the saved effects volume and builds the views.
 * It then starts background Msgs.pick calls and either forces the name dialog or fills the status.
 * A name made of Arabic letters is required: startLevel refuses to open the game without a name,
 * and onResume re-checks the Arabic rule every time the screen returns. The daily login reward
 * uses a streak found by comparing the stored last-claim date string with today's and yesterday's.
 */
package com.fenvivio.alghaz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

public class MainActivity extends Activity {
    private Store store;
    private Sfx sfx;
    private TextView status;
    private Button dailyBtn, startBtn;
    /**
     * Kept so askName can refuse to stack a second dialog; it is cleared only after a valid name
     * is saved.
     */
    private AlertDialog nameDialog;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        store = Store.get(this);
        sfx = Sfx.get(this);
        sfx.setVolumePercent(store.sfxVolume());
        build();
        preloadMessages();
        // build must run before refresh, because refresh writes into status and dailyBtn, which
        // build creates.
        if (needsName()) askName(); else refresh();
    }

    /** يسخّن الرسائل الشائعة في الخلفية عشان تكون جاهزة وقت تصحيح إجابة. */
    private void preloadMessages() {
        final Context app = getApplicationContext();
        new Thread(new Runnable() { public void run() {
            // The return values are ignored; these calls are made only for whatever Msgs does
            // internally, off the UI thread.
            Msgs.pick(app, "correct", "", 1, 0, 0, 0, 5);
            Msgs.pick(app, "wrong", "", 1, 0, 0, 0, 5);
        }}).start();
    }

    private void build() {
        LinearLayout root = Ui.root(this, "ألغاز العباقرة", "لعبة ألغاز عربية");

        status = Ui.text(this, "", 16, 0xFFFFE9A8);
        status.setFocusable(true); // عشان قارئ الشاشة يقرأ محتواه أول ما يفتح
        root.addView(status);

        // refresh rewrites the spoken description when the level changes. The level spoken is
        // capped at 94, while the click passes the uncapped stored level.
        startBtn = Ui.button(this, "ابدأ المستوى الحالي",
                "ابدأ المستوى " + Num.ordinal(Math.min(store.level(), Bank.TOTAL_LEVELS)),
                new View.OnClickListener() { public void onClick(View v) {
                    sfx.play("click");
                    startLevel(store.level());
                }});
        root.addView(startBtn);

        root.addView(Ui.button(this, "اختيار المستوى", "اختر أي مستوى مفتوح",
                new View.OnClickListener() { public void onClick(View v) {
                    sfx.play("click");
                    startActivity(new Intent(MainActivity.this, LevelsActivity.class));
                }}));

        root.addView(Ui.button(this, "التحديات اليومية",
                "ثلاثة تحديات جديدة كل يوم",
                new View.OnClickListener() { public void onClick(View v) {
                    sfx.play("click");
                    startActivity(new Intent(MainActivity.this, DailyActivity.class));
                }}));

        root.addView(Ui.button(this, "المتجر", "اشترِ مساعدات بالعملات",
                new View.OnClickListener() { public void onClick(View v) {
                    sfx.play("click");
                    startActivity(new Intent(MainActivity.this, ShopActivity.class));
                }}));

        root.addView(Ui.button(this, "الإنجازات", "قائمة الإنجازات ومكافآتها",
                new View.OnClickListener() { public void onClick(View v) {
                    sfx.play("click");
                    startActivity(new Intent(MainActivity.this, AchievementsActivity.class));
                }}));

        root.addView(Ui.button(this, "الإحصائيات", "كل أرقامك في اللعبة",
                new View.OnClickListener() { public void onClick(View v) {
                    sfx.play("click");
                    startActivity(new Intent(MainActivity.this, StatsActivity.class));
                }}));

        root.addView(Ui.button(this, "عجلة الحظ", "لُف العجلة كل اثنتي عشرة ساعة",
                new View.OnClickListener() { public void onClick(View v) {
                    sfx.play("click");
                    startActivity(new Intent(MainActivity.this, WheelActivity.class));
                }}));

        // Kept as a field because refresh rewrites its spoken description to say whether today's
        // reward is already claimed.
        dailyBtn = Ui.button(this, "تسجيل الدخول اليومي",
                "مكافأة تسجيل الدخول اليومي",
                new View.OnClickListener() { public void onClick(View v) {
                    sfx.play("click");
                    showDaily();
                }});
        root.addView(dailyBtn);

        root.addView(Ui.button(this, "الإعدادات", "الصوت والكلام وإعادة الضبط",
                new View.OnClickListener() { public void onClick(View v) {
                    sfx.play("click");
                    startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                }}));

        root.addView(Ui.button(this, "حول اللعبة",
                "شرح اللعبة والحقوق وزر التواصل مع المطور عبر واتساب",
                new View.OnClickListener() { public void onClick(View v) {
                    sfx.play("click");
                    startActivity(new Intent(MainActivity.this, AboutActivity.class));
                }}));
    }

    private void startLevel(int n) {
        // Only an empty name is blocked here; a non-Arabic stored name is caught by needsName in
        // onResume instead.
        if (store.playerName().length() == 0) {
            // ما يدخل اللعبة قبل ما يكتب اسم
            sfx.play("wrong");
            Ui.speak(status, "لازم تكتب اسمك الأول عشان تدخل تلعب.");
            new AlertDialog.Builder(this)
                .setTitle("الاسم مطلوب").setMessage("لازم تكتب اسمك الأول عشان تخصص تجربتك وتدخل تلعب.")
                .setPositiveButton("اكتب اسمي", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int w) { askName(); }})
                .show();
            return;
        }
        Intent it = new Intent(this, GameActivity.class);
        it.putExtra("level", n);
        startActivity(it);
        sfx.play("open");
    }

    /** يتحقق: يتكوّن من حروف عربية فقط (مع دعم الشدة والفتحة وغيرها) وفيه حرف
     * واحد على الأقل. يرفض الحروف اللاتينية والأرقام والرموز. */
    private static boolean isArabicName(String s) {
        boolean hasLetter = false;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // Letters from hamza to yeh count as real letters. Tatweel, harakat and the
            // superscript alef are allowed but do not count, and spaces and hyphens are
            // separators. For example, "علي محمد" passes, "- -" fails because it has no letter,
            // and "علي2" fails at the digit. An empty string returns false.
            if ((ch >= '\u0621' && ch <= '\u064a' && ch != '\u0640')) hasLetter = true;
            else if (ch == '\u0640' || (ch >= '\u064b' && ch <= '\u0652') || ch == '\u0670') { /* شكل/تطويل */ }
            else if (ch == ' ' || ch == '\u00a0' || ch == '-' || ch == '\u2010' || ch == '\u2013') { /* فاصلة */ }
            else return false;
        }
        return hasLetter;
    }

    /** هل يحتاج المستخدم يكتب اسم عربي؟ (مفقود أو مكتوب بغير العربي) */
    private boolean needsName() {
        String n = store.playerName();
        return n.length() == 0 || !isArabicName(n);
    }

    /** هل فيه حروف لاتينية في النص؟ */
    private static boolean hasLatin(String s) {
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) return true;
        }
        return false;
    }

    /** يعرض رسالة خطأ واضحة تحت حقل الاسم، وينطقها، ويرجّع التركيز للحقل */
    private void nameError(String msg, EditText e, TextView err) {
        sfx.play("wrong");
        err.setText(msg);
        err.setContentDescription(msg);
        err.setVisibility(View.VISIBLE);
        Ui.speak(err, msg);
        if (e != null) e.requestFocus();
    }

    /** نافذة إدخال الاسم عند أول تشغيل (وما دام الاسم غير عربي). مش قابلة للإغلاق
     * بدون إدخال اسم عربي صحيح، وتشرح السبب لو الاسم مكتوب بغير العربي. */
    private void askName() {
        // On first launch, onCreate and then onResume both call askName, so this check stops the
        // second call from opening a duplicate dialog.
        if (nameDialog != null && nameDialog.isShowing()) return; // لا تفتح نافذة ثانية فوق الأولى
        LinearLayout l = new LinearLayout(this);
        l.setOrientation(LinearLayout.VERTICAL);
        l.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        int p = Ui.dp(this, 16); l.setPadding(p, p, p, p);

        TextView t = Ui.text(this, "اكتب اسمك، والاسم مطلوب عشان اللعبة تكلمك بيه وتخصص تجربتك. لازم يكون بحروف عربية.", 16, 0xFFFFFFFF);
        t.setFocusable(true); // عشان قارئ الشاشة يقرا النص
        l.addView(t);

        final EditText e = new EditText(this);
        e.setHint("اسمك بالحروف العربية");
        e.setHintTextColor(0xFF9FB0D0); e.setTextColor(0xFFFFFFFF);
        e.setTextSize(20f); e.setSingleLine(true);
        e.setTextDirection(View.TEXT_DIRECTION_RTL);
        e.setGravity(android.view.Gravity.RIGHT); // يمين
        e.setContentDescription("اسم اللاعب، مطلوب، بحروف عربية");
        e.setPadding(p, p, p, p);
        if (store.playerName().length() > 0) e.setText(store.playerName());
        l.addView(e);

        // رسالة خطأ تظهر تحت الحقل لو الاسم اتكتب بغير العربي (تنطق وتتقري)
        final TextView err = Ui.text(this, "", 15, 0xFFFF8A80);
        err.setVisibility(View.INVISIBLE);
        err.setFocusable(true);
        l.addView(err);

        // لا cancelable ولا زر إلغاء — لا بد من اسم عربي صحيح
        nameDialog = new AlertDialog.Builder(this)
            .setTitle("أهلاً بيك في ألغاز العباقرة")
            .setView(l).setCancelable(false)
            .setPositiveButton("يلا نبدأ", null) // null عشان نمنع الإغلاق لو غير صحيح
            .create();
        nameDialog.show();
        // The button only exists after show(), so the listener is attached here. Because it
        // replaces the default handler, the dialog stays open on invalid input and closes only
        // through the explicit dismiss below.
        nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Trims the ends and collapses inner whitespace runs to one space, so "  سارة
                // علي " becomes "سارة علي" before any check or length count.
                String n = e.getText().toString().trim().replaceAll("\\s+", " ");
                if (n.length() == 0) { nameError("لازم تكتب اسمك عشان نخصص التجربة على مزاجك.", e, err); return; }
                // Latin letters would also fail isArabicName; checking them first only gives the
                // player a more specific message.
                if (hasLatin(n)) { nameError("اللعبة بتقبل أسماء بالحروف العربية بس. اكتب اسمك بحروف عربية.", e, err); return; }
                if (!isArabicName(n)) { nameError("اكتب الاسم بحروف عربية من غير أرقام أو رموز.", e, err); return; }
                // The limit counts characters after normalising, including spaces and diacritics,
                // so a short name with many harakat can still exceed 20.
                if (n.length() > 20) { nameError("الاسم طويل أوي، خليه عشرين حرف بالكتير.", e, err); return; }
                store.setPlayerName(n);
                sfx.play("fanfare");
                nameDialog.dismiss();
                // Cleared so a later askName call, for example from onResume, is not blocked by
                // the stale reference.
                nameDialog = null;
                refresh();
                Ui.speak(status, "أهلاً " + n);
            }
        });
    }

    private void refresh() {
        String open = Num.ordinal(Math.min(store.level(), Bank.TOTAL_LEVELS));
        String txt = (store.playerName().length() > 0 ? "أهلاً " + store.playerName() + "\n" : "")
                + "المستوى المفتوح: " + open
                + "\nنقاط الخبرة: " + Num.words(store.xp())
                + "\nالعملات: " + Num.words(store.coins());
        status.setText(txt);
        startBtn.setContentDescription("ابدأ المستوى " + open);
        // Line breaks become Arabic commas so a screen reader reads the summary as one sentence
        // with pauses.
        status.setContentDescription(txt.replace("\n", "، "));
        // True when the stored last-claim date equals today, meaning today's reward has already
        // been taken.
        boolean claimed = store.lastDaily().equals(Store.today());
        dailyBtn.setText("تسجيل الدخول اليومي");
        dailyBtn.setContentDescription(claimed
            ? "تسجيل الدخول اليومي، استلمت مكافأة النهاردة. أيامك المتتالية " + Num.words(store.dailyStreak())
            : "تسجيل الدخول اليومي، مكافأة النهاردة جاهزة");
    }

    private int nextStreak() {
        Calendar yc = Calendar.getInstance();
        yc.add(Calendar.DAY_OF_YEAR, -1);
        // Yesterday is written as year-month-day, with the month counted from 1 and no zero
        // padding. It matches lastDaily only if Store saved the date in that same form.
        String yest = yc.get(Calendar.YEAR) + "-" + (yc.get(Calendar.MONTH) + 1)
                + "-" + yc.get(Calendar.DAY_OF_MONTH);
        // A claim made yesterday extends the streak, and any other gap restarts it at 1. For
        // example, a stored streak of 4 with a claim yesterday gives 5, and the result is capped
        // at 30.
        int s = store.lastDaily().equals(yest) ? store.dailyStreak() + 1 : 1;
        return Math.min(30, s);
    }

    private void showDaily() {
        boolean claimed = store.lastDaily().equals(Store.today());
        // If already claimed, the stored streak is shown; otherwise the streak this claim would
        // produce is shown.
        int streak = claimed ? store.dailyStreak() : nextStreak();
        // Rewards grow linearly with the streak. A streak of 5 gives 100+250=350 coins and
        // 50+125=175 XP, and the cap of 30 gives at most 1600 coins and 800 XP.
        int coins = 100 + streak * 50;
        int xp = 50 + streak * 25;
        if (claimed) {
            new AlertDialog.Builder(this)
                .setTitle("تسجيل الدخول اليومي")
                .setMessage("استلمت مكافأة النهاردة. أيامك المتتالية " + Num.words(store.dailyStreak())
                    + ". استنى بكرة لمكافأة أكبر.")
                .setPositiveButton("تمام", null).show();
            return;
        }
        sfx.play("daily");
        new AlertDialog.Builder(this)
            .setTitle("مكافأة تسجيل الدخول")
            .setMessage("اليوم " + Num.words(streak) + " على التوالي"
                + "\nهتاخد " + Num.words(coins) + " عملة"
                + "\nو" + Num.words(xp) + " نقطة خبرة")
            .setPositiveButton("استلم المكافأة", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int w) { grantDaily(); }})
            .setNegativeButton("بعدين", null).show();
    }

    private void grantDaily() {
        // Re-checked at claim time so that accepting a second open reward dialog on the same day
        // grants nothing.
        if (store.lastDaily().equals(Store.today())) return;
        // The streak must be computed before setLastDaily below overwrites the date that
        // nextStreak compares with yesterday.
        int streak = nextStreak();
        int coins = 100 + streak * 50;
        int xp = 50 + streak * 25;
        store.setDailyStreak(streak);
        store.setLastDaily(Store.today());
        store.addCoins(coins);
        store.addXp(xp);
        store.bumpDay("daily", 1);
        // Runs after the coins, XP and day counter are stored, so achievement checks see the new
        // totals.
        Ach.check(this);
        sfx.play("reward");
        sfx.play("coin");
        refresh();
        final String msg = "مبروك! خدت " + Num.words(coins) + " عملة و" + Num.words(xp)
            + " نقطة خبرة. أيامك المتتالية " + Num.words(streak);
        // Spoken on the button the player just used, so a screen reader announces the result where
        // focus already is.
        Ui.speak(dailyBtn, msg);
        new AlertDialog.Builder(this).setTitle("اتستلمت").setMessage(msg)
            .setPositiveButton("تمام", null).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched again so changes made by other screens, such as the volume or a reset, are
        // picked up on return.
        store = Store.get(this);
        sfx.setVolumePercent(store.sfxVolume());
        // Guarded in case status has not been built yet.
        if (status != null) refresh();
        if (needsName()) askName(); // يفتح نافذة الاسم لو الاسم لسه ناقص أو مش عربي
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back only plays a sound and never closes the main menu.
        sfx.play("back");
    }
}

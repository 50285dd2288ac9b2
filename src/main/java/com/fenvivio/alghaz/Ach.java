/*
 * Defines a fixed catalogue of achievements and works out which ones the player has newly earned.
 * all() builds one shared list of Def records on its first call, ordered by five difficulty tiers,
 * and returns that same list afterwards. progress() turns a Def's type code into a counter read
 * from Store. check() walks the list in order, unlocks in Store each achievement not yet held
 * whose counter has reached its target, and returns just those newly unlocked.
 */
package com.fenvivio.alghaz;

import android.content.Context;

import java.util.ArrayList;

public class Ach {

    /**
     * Type codes pick which Store counter progress() reads; a Def whose type matches none of the
     * switch cases gets progress 0.
     */
    public static final int T_CORRECT = 1;
    public static final int T_STREAK = 2;
    public static final int T_LEVELS = 3;
    public static final int T_PERFECT = 4;
    public static final int T_COINS = 5;
    public static final int T_XP = 6;
    public static final int T_LIFELINES = 7;
    public static final int T_WHEEL = 8;
    public static final int T_DAILY = 9;
    public static final int T_LEVELREACH = 10;
    public static final int T_ACH = 11;
    public static final int T_CAT = 12;

    /**
     * One achievement: id is the key Store uses to record an unlock, target is the counter value
     * that earns it, and cat is set only for T_CAT entries; all() gives tiers 1 to 5.
     */
    public static class Def {
        public String id;
        public int tier;
        public String name, desc;
        public int type;
        public int target;
        public String cat;
        public int sound; // 1-5 (مختلف لكل إنجاز بشكل ثابت حسب الهاش)

        Def(String id, int tier, String name, String desc, int type, int target, String cat) {
            this.id = id; this.tier = tier; this.name = name; this.desc = desc;
            this.type = type; this.target = target; this.cat = cat;
            // String.hashCode depends only on the characters of id, so the same id maps to the
            // same sound on every launch.
            this.sound = Math.abs(id.hashCode()) % 5 + 1;
        }
    }

    /**
     * Five names for five tiers; the array is indexed from 0 while all() numbers tiers from 1.
     */
    public static final String[] TIER_NAMES = {"سهل", "عادي", "متوسط", "صعب", "الأصعب"};

    /**
     * Stays null until the first call to all(), then holds the list every later call returns.
     */
    private static ArrayList<Def> list;

    private static void addDef(String id, int tier, String name, String desc, int type, int target) {
        list.add(new Def(id, tier, name, desc, type, target, null));
    }
    /**
     * Sets the type to T_CAT so progress() reads the correct-answer count for the given category
     * string instead of a global counter.
     */
    private static void addCatDef(String id, int tier, String name, String desc, String cat, int target) {
        list.add(new Def(id, tier, name, desc, T_CAT, target, cat));
    }

    /**
     * Later calls return the same list instance, so any change a caller makes to it is seen by
     * every other caller; insertion order here is the order check() tests and reports unlocks.
     */
    public static ArrayList<Def> all() {
        if (list != null) return list;
        list = new ArrayList<>();

        // السهل
        addDef("c10", 1, "أول خطوة", "أجب عن عشرة أسئلة صحيحة", T_CORRECT, 10);
        addDef("s3", 1, "ثلاثية", "ثلاث إجابات صحيحة على التوالي", T_STREAK, 3);
        addDef("lv1", 1, "البداية", "أكمل مستوى واحداً", T_LEVELS, 1);
        addDef("pf1", 1, "بلا خطأ", "أكمل مستوى بكل الإجابات صحيحة", T_PERFECT, 1);
        addDef("co500", 1, "أول خمسمئة", "اجمع خمسمئة عملة", T_COINS, 500);
        addDef("xp500", 1, "خبرة أولى", "اجمع خمسمئة نقطة خبرة", T_XP, 500);
        addDef("li1", 1, "أول مساعدة", "استخدم مساعدة واحدة", T_LIFELINES, 1);
        addDef("wh1", 1, "أول دورة", "لُف عجلة الحظ مرة واحدة", T_WHEEL, 1);
        addDef("dy2", 1, "يومان معاً", "سجّل دخولك يومين على التوالي", T_DAILY, 2);
        addDef("re5", 1, "الخمسة الأوائل", "اوصل إلى المستوى الخامس", T_LEVELREACH, 5);
        addDef("ac5", 1, "خمسة إنجازات", "افتح خمسة إنجازات", T_ACH, 5);
        addCatDef("m20", 1, "بداية قوية", "أجب عن ثلاثين لغزاً صحيحاً", "ألغاز وذكاء", 30);
        addCatDef("g20", 1, "خمسون لغزاً", "أجب عن خمسين لغزاً صحيحاً", "ألغاز وذكاء", 50);
        addCatDef("l20", 1, "خمسة وسبعون", "أجب عن خمسة وسبعين لغزاً صحيحاً", "ألغاز وذكاء", 75);
        addCatDef("z20", 1, "حلّال ألغاز", "أجب عن عشرين لغزاً صحيحاً", "ألغاز وذكاء", 20);

        // العادي
        addDef("c50", 2, "خمسون إجابة", "أجب عن خمسين سؤالاً صحيحاً", T_CORRECT, 50);
        addDef("s7", 2, "سبعة متتالية", "سبع إجابات صحيحة على التوالي", T_STREAK, 7);
        addDef("lv5", 2, "خمسة مستويات", "أكمل خمسة مستويات", T_LEVELS, 5);
        addDef("pf3", 2, "دقة عالية", "أكمل ثلاثة مستويات بلا خطأ", T_PERFECT, 3);
        addDef("co2k", 2, "ألفان", "اجمع ألفين من العملات", T_COINS, 2000);
        addDef("xp2k", 2, "طريق الخبرة", "اجمع ألفين نقطة خبرة", T_XP, 2000);
        addDef("li10", 2, "مستخدم المساعدات", "استخدم عشر مساعدات", T_LIFELINES, 10);
        addDef("wh5", 2, "خمس دورات", "لُف عجلة الحظ خمس مرات", T_WHEEL, 5);
        addDef("dy5", 2, "خمسة أيام", "سجّل دخولك خمسة أيام على التوالي", T_DAILY, 5);
        addDef("re10", 2, "العشرة الأوائل", "اوصل إلى المستوى العاشر", T_LEVELREACH, 10);
        addDef("ac15", 2, "خمسة عشر إنجازاً", "افتح خمسة عشر إنجازاً", T_ACH, 15);
        addDef("pf10", 2, "عشرة كاملة", "أكمل عشرة مستويات بكل الإجابات صحيحة", T_PERFECT, 10);
        addCatDef("m100", 2, "مئة وعشرون", "أجب عن مئة وعشرين لغزاً صحيحاً", "ألغاز وذكاء", 120);
        addCatDef("i100", 2, "مئة وخمسون", "أجب عن مئة وخمسين لغزاً صحيحاً", "ألغاز وذكاء", 150);
        addCatDef("s100", 2, "مئتا لغز", "أجب عن مئتي لغز صحيح", "ألغاز وذكاء", 200);

        // متوسط
        addDef("c200", 3, "مئتا إجابة", "أجب عن مئتي سؤال صحيح", T_CORRECT, 200);
        addDef("s12", 3, "اثنتا عشرة متتالية", "اثنتا عشرة إجابة صحيحة على التوالي", T_STREAK, 12);
        addDef("lv20", 3, "عشرون مستوى", "أكمل عشرين مستوى", T_LEVELS, 20);
        addDef("co10k", 3, "ثمانية آلاف", "اجمع ثمانية آلاف عملة", T_COINS, 8000);
        addDef("xp10k", 3, "خبير", "اجمع أربعة آلاف نقطة خبرة", T_XP, 4000);
        addDef("li50", 3, "محب المساعدات", "استخدم خمسين مساعدة", T_LIFELINES, 50);
        addDef("wh20", 3, "عشرون دورة", "لُف عجلة الحظ عشرين مرة", T_WHEEL, 20);
        addDef("dy10", 3, "عشرة أيام", "سجّل دخولك عشرة أيام على التوالي", T_DAILY, 10);
        addDef("re25", 3, "الخامس والعشرون", "اوصل إلى المستوى الخامس والعشرين", T_LEVELREACH, 25);
        addDef("ac30", 3, "ثلاثون إنجازاً", "افتح ثلاثين إنجازاً", T_ACH, 30);
        addCatDef("z100", 3, "عبقري الألغاز", "أجب عن مئة لغز صحيح", "ألغاز وذكاء", 100);
        addCatDef("l100", 3, "مئتان وخمسون", "أجب عن مئتين وخمسين لغزاً صحيحاً", "ألغاز وذكاء", 250);
        addCatDef("g100", 3, "ثلاثمئة لغز", "أجب عن ثلاثمئة لغز صحيح", "ألغاز وذكاء", 300);
        addCatDef("h50", 3, "ثلاثمئة وخمسون", "أجب عن ثلاثمئة وخمسين لغزاً صحيحاً", "ألغاز وذكاء", 350);

        // صعب
        addDef("c500", 4, "خمسمئة إجابة", "أجب عن خمسمئة سؤال صحيح", T_CORRECT, 500);
        addDef("s20", 4, "عشرون متتالية", "عشرون إجابة صحيحة على التوالي", T_STREAK, 20);
        addDef("lv50", 4, "أربعون مستوى", "أكمل أربعين مستوى", T_LEVELS, 40);
        addDef("pf25", 4, "إتقان", "أكمل خمسة وعشرين مستوى بلا خطأ", T_PERFECT, 25);
        addDef("co50k", 4, "خمسة عشر ألفاً", "اجمع خمسة عشر ألف عملة", T_COINS, 15000);
        addDef("xp50k", 4, "أسطورة الخبرة", "اجمع سبعة آلاف نقطة خبرة", T_XP, 7000);
        addDef("re50", 4, "الثلاثون", "اوصل إلى المستوى الثلاثين", T_LEVELREACH, 30);
        addDef("ac50", 4, "خمسون إنجازاً", "افتح خمسين إنجازاً", T_ACH, 50);
        addDef("dy30", 4, "شهر كامل", "سجّل دخولك ثلاثين يوماً على التوالي", T_DAILY, 30);
        addCatDef("m500", 4, "أربعمئة لغز", "أجب عن أربعمئة لغز صحيح", "ألغاز وذكاء", 400);
        addCatDef("i500", 4, "كل الألغاز", "أجب عن أربعمئة وعشرين لغزاً صحيحاً", "ألغاز وذكاء", 420);

        // الأصعب
        addDef("c1000", 5, "ألف إجابة", "أجب عن ألف سؤال صحيح", T_CORRECT, 1000);
        addDef("c3000", 5, "ثلاثة آلاف", "أجب عن ثلاثة آلاف سؤال صحيح", T_CORRECT, 3000);
        addDef("s35", 5, "سلسلة نارية", "خمس وثلاثون إجابة صحيحة على التوالي", T_STREAK, 35);
        // 'lv100' and 're500' both target the level count, so the two move together.
        addDef("lv100", 5, "كل المستويات", "أكمل كل المستويات", T_LEVELS, Bank.TOTAL_LEVELS);
        // Although the id begins with lv, this entry counts total correct answers with a target of
        // 2000.
        addDef("lv500", 5, "ألفا إجابة", "أجب عن ألفين سؤال صحيح", T_CORRECT, 2000);
        addDef("pf100", 5, "بلا خطأ أبداً", "أكمل أربعين مستوى بلا خطأ", T_PERFECT, 40);
        addDef("co200k", 5, "خمسة وعشرون ألفاً", "اجمع خمسة وعشرين ألف عملة", T_COINS, 25000);
        addDef("xp200k", 5, "خبرة أسطورية", "اجمع اثني عشر ألف نقطة خبرة", T_XP, 12000);
        addDef("re100", 5, "الخمسون", "اوصل إلى المستوى الخمسين", T_LEVELREACH, 50);
        addDef("re500", 5, "المستوى الأخير", "اوصل إلى آخر مستوى", T_LEVELREACH, Bank.TOTAL_LEVELS);
        // The list holds 68 entries in all (15 + 15 + 14 + 11 + 13), so 67 means every other
        // achievement. The count is read from Store when this entry's turn comes in the check()
        // loop.
        addDef("ac70", 5, "كل الإنجازات", "افتح كل الإنجازات الأخرى", T_ACH, 67);
        addDef("wh100", 5, "مئة دورة", "لُف عجلة الحظ مئة مرة", T_WHEEL, 100);
        addDef("li200", 5, "سيد المساعدات", "استخدم مئتي مساعدة", T_LIFELINES, 200);

        return list;
    }

    /**
     * Looks up Store on every call and reads one counter live, so the result reflects the saved
     * state at that moment.
     */
    public static int progress(Context ctx, Def a) {
        Store st = Store.get(ctx);
        switch (a.type) {
            case T_CORRECT: return st.totalCorrect();
            case T_STREAK: return st.bestStreak();
            case T_LEVELS: return st.levelsDone();
            case T_PERFECT: return st.perfectLevels();
            case T_COINS: return st.coinsEarned();
            case T_XP: return st.xpEarned();
            case T_LIFELINES: return st.lifelinesUsed();
            case T_WHEEL: return st.wheelSpins();
            case T_DAILY: return st.dailyStreak();
            // Compares against the player's current level, not the number of levels completed,
            // which T_LEVELS reads.
            case T_LEVELREACH: return st.level();
            case T_ACH: return st.achievements().size();
            // Only T_CAT entries carry a non-null cat, so only they pass a category name to Store.
            case T_CAT: return st.catCorrect(a.cat);
        }
        // Reached for any type code with no case above.
        return 0;
    }

    /**
     * Returns an empty list when nothing new is earned; each call re-reads every counter for every
     * achievement not yet held.
     */
    public static ArrayList<Def> check(Context ctx) {
        ArrayList<Def> newly = new ArrayList<>();
        Store st = Store.get(ctx);
        for (Def a : all()) {
            // The held test comes first and the && short-circuits, so achievements already
            // unlocked skip their Store read. Using >= lets one pass unlock several tiers at once.
            // For example, a best streak of 9 satisfies both s3 (3) and s7 (7), and both are
            // returned together.
            if (!st.hasAch(a.id) && progress(ctx, a) >= a.target) {
                // The unlock is written to Store before the Def is added to the result list, so
                // the record exists even if the caller ignores what is returned.
                st.unlockAch(a.id);
                newly.add(a);
            }
        }
        return newly;
    }
}

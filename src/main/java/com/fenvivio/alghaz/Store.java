/*
 * Wraps one private SharedPreferences file behind typed getters and setters for progress,
 * inventory, settings, daily quest state and achievements. A single process-wide instance is
 * created lazily, and every write goes through edit() and apply(). Most updates are
 * read-modify-write: they read the current value through a getter, add to it and write it back,
 * and the balance updates clamp with Math.max so xp, coins and inventory stay at or above zero and
 * level at or above 1. Daily quest counters live under d_-prefixed keys. ensureDay zeroes them
 * whenever today() differs from the stored day key.
 */
package com.fenvivio.alghaz;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/** Persistent store for XP, coins, level & all progress counters via SharedPreferences. */
public class Store {
    /**
     * Cached singleton, built on the first get() call and reused afterwards.
     */
    private static Store instance;
    private final SharedPreferences p;

    /**
     * Keeps the application context rather than the caller, so the cached Store does not hold on
     * to an Activity.
     */
    public static Store get(Context c) {
        if (instance == null) instance = new Store(c.getApplicationContext());
        return instance;
    }
    private Store(Context c) { p = c.getSharedPreferences("alghaz", Context.MODE_PRIVATE); }

    public int xp() { return p.getInt("xp", 0); }
    public int coins() { return p.getInt("coins", 0); }
    public int level() { return p.getInt("level", 1); }
    public int coinsEarned() { return p.getInt("coinsEarned", 0); }
    public int xpEarned() { return p.getInt("xpEarned", 0); }

    /**
     * Direct setters only clamp; unlike addXp and addCoins, they leave the lifetime totals
     * untouched.
     */
    public void setXp(int v) { p.edit().putInt("xp", Math.max(0, v)).apply(); }
    public void setCoins(int v) { p.edit().putInt("coins", Math.max(0, v)).apply(); }
    public void setLevel(int v) { p.edit().putInt("level", Math.max(1, v)).apply(); }

    /**
     * The lifetime total only grows. With xp at 10, addXp(-30) stores xp 0 and leaves xpEarned
     * unchanged, while addXp(40) raises both by 40.
     */
    public void addXp(int v) { p.edit().putInt("xp", Math.max(0, xp() + v))
            .putInt("xpEarned", xpEarned() + Math.max(0, v)).apply(); }
    public void addCoins(int v) { p.edit().putInt("coins", Math.max(0, coins() + v))
            .putInt("coinsEarned", coinsEarned() + Math.max(0, v)).apply(); }

    // ---------- Counters ----------
    public int totalAnswered() { return p.getInt("answered", 0); }
    public int totalCorrect() { return p.getInt("correct", 0); }
    public int totalWrong() { return p.getInt("wrong", 0); }
    public int levelsDone() { return p.getInt("levelsDone", 0); }
    public int perfectLevels() { return p.getInt("perfect", 0); }
    public int bestStreak() { return p.getInt("bestStreak", 0); }
    public int lifelinesUsed() { return p.getInt("lifelinesUsed", 0); }
    public int wheelSpins() { return p.getInt("wheelSpins", 0); }
    public int dailyStreak() { return p.getInt("dailyStreak", 0); }
    public long playMs() { return p.getLong("playMs", 0); }

    /**
     * One call records a batch. answered grows by correct + wrong, so addAnswered(3, 1) adds 4
     * answered, 3 correct and 1 wrong in a single apply.
     */
    public void addAnswered(int correct, int wrong) {
        p.edit()
         .putInt("answered", totalAnswered() + correct + wrong)
         .putInt("correct", totalCorrect() + correct)
         .putInt("wrong", totalWrong() + wrong).apply();
    }
    public void addLevelDone() { p.edit().putInt("levelsDone", levelsDone() + 1).apply(); }
    public void addPerfect() { p.edit().putInt("perfect", perfectLevels() + 1).apply(); }
    public void addLifelineUse() { p.edit().putInt("lifelinesUsed", lifelinesUsed() + 1).apply(); }
    public void addWheelSpin() { p.edit().putInt("wheelSpins", wheelSpins() + 1).apply(); }
    public void addPlayMs(long ms) { p.edit().putLong("playMs", playMs() + ms).apply(); }
    /**
     * Keeps the maximum seen; a streak not above the stored best writes nothing.
     */
    public void setBestStreak(int v) { if (v > bestStreak()) p.edit().putInt("bestStreak", v).apply(); }

    // ---------- Inventory ----------
    public int inv(String id) { return p.getInt("inv_" + id, 0); }
    /**
     * Never goes below zero, so useInv on an empty slot leaves the count at 0.
     */
    public void addInv(String id, int n) { p.edit().putInt("inv_" + id, Math.max(0, inv(id) + n)).apply(); }
    public void useInv(String id) { addInv(id, -1); }

    // ---------- Daily login ----------
    public String lastDaily() { return p.getString("lastDaily", ""); }
    public void setLastDaily(String v) { p.edit().putString("lastDaily", v).apply(); }
    public void setDailyStreak(int v) { p.edit().putInt("dailyStreak", v).apply(); }

    /**
     * Day key as year-month-day with no zero padding; Calendar months start at 0, hence the + 1.
     * It uses the device's default time zone, so ensureDay rolls over at local midnight.
     */
    public static String today() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1)
                + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    // ---------- Wheel (timestamp of last spin) ----------
    public long lastWheel() { return p.getLong("lastWheel", 0); }
    public void setLastWheel(long v) { p.edit().putLong("lastWheel", v).apply(); }

    // ---------- Achievements ----------
    public Set<String> achievements() {
        // Returns a fresh copy because the set handed back by getStringSet must not be modified.
        // Callers may change the copy, but nothing is saved unless it is written back.
        return new HashSet<>(p.getStringSet("ach", new HashSet<String>()));
    }
    public boolean hasAch(String id) { return achievements().contains(id); }
    /**
     * Adds to a copy and writes the whole set back; unlocking an id already present stores the
     * same set again.
     */
    public void unlockAch(String id) {
        Set<String> s = achievements(); s.add(id);
        p.edit().putStringSet("ach", s).apply();
    }

    // ---------- Settings ----------
    public int sfxVolume() { return p.getInt("sfxVol", 100); }
    public void setSfxVolume(int v) { p.edit().putInt("sfxVol", v).apply(); }
    public boolean speechOn() { return p.getBoolean("speech", true); }
    public void setSpeechOn(boolean v) { p.edit().putBoolean("speech", v).apply(); }
    public boolean vibrateOn() { return p.getBoolean("vibrate", true); }
    public void setVibrateOn(boolean v) { p.edit().putBoolean("vibrate", v).apply(); }
    public int curLevel() { return p.getInt("curLevel", 1); }
    public void setCurLevel(int v) { p.edit().putInt("curLevel", v).apply(); }

    // ---------- Per-category ----------
    public int catCorrect(String id) { return p.getInt("cat_" + id, 0); }
    public void addCatCorrect(String id, int n) {
        p.edit().putInt("cat_" + id, catCorrect(id) + n).apply();
    }

    // ============================================================
    //  DAILY QUEST state — counters + "claimed" set, reset each day
    // ============================================================
    /** Reset daily counters when the calendar day changes. */
    public void ensureDay() {
        String t = today();
        // The first call after install or resetAll finds no stored day key and performs the reset.
        if (!t.equals(p.getString("dayKey", ""))) {
            p.edit().putString("dayKey", t)
             .putInt("d_correct", 0).putInt("d_wrong", 0).putInt("d_levels", 0)
             .putInt("d_perfect", 0).putInt("d_coins", 0).putInt("d_lifelines", 0)
             .putInt("d_daily", 0)
             .putStringSet("claimed", new HashSet<String>()).apply();
        }
    }
    /**
     * Every daily accessor calls ensureDay first, so a read after midnight already sees zeroed
     * counters.
     */
    public int dayCount(String key) { ensureDay(); return p.getInt("d_" + key, 0); }
    /**
     * Keys are passed without the d_ prefix: bumpDay("correct", 2) adds 2 to d_correct.
     */
    public void bumpDay(String key, int n) { ensureDay(); p.edit().putInt("d_" + key, dayCount(key) + n).apply(); }
    public boolean claimed(String id) { ensureDay(); return p.getStringSet("claimed", new HashSet<String>()).contains(id); }
    /**
     * Copies the stored set before adding, for the same reason as achievements().
     */
    public void claim(String id) {
        ensureDay();
        Set<String> s = new HashSet<>(p.getStringSet("claimed", new HashSet<String>()));
        s.add(id); p.edit().putStringSet("claimed", s).apply();
    }

    // ============================================================
    //  SETTINGS: player name and rounds
    // ============================================================
    public String playerName() { return p.getString("name", ""); }
    /**
     * Stores the trimmed name, or an empty string for null.
     */
    public void setPlayerName(String v) { p.edit().putString("name", v == null ? "" : v.trim()).apply(); }

    public boolean timedRounds() { return p.getBoolean("timed", false); }
    public void setTimedRounds(boolean v) { p.edit().putBoolean("timed", v).apply(); }

    public boolean countdownOn() { return p.getBoolean("countdown", true); }
    public void setCountdownOn(boolean v) { p.edit().putBoolean("countdown", v).apply(); }

    /**
     * Wipes every key, settings included, so all getters fall back to their defaults, such as
     * level 1, sfx volume 100 and speech on.
     */
    public void resetAll() { p.edit().clear().apply(); }

    /** XP threshold for the given level: 250 per level above the first. */
    public static int needXpFor(int level) {
        // Example: level 3 needs 250 * 2 = 500 XP, while level 1 and anything lower need 0.
        if (level <= 1) return 0;
        return 250 * (level - 1);
    }
}

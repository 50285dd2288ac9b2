package com.fenvivio.alghaz;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/** Picks messages from asset pools in a permuted order so that none repeats until all of a pool were used. */
public class Msgs {

    private static final HashMap<String, String[]> cache = new HashMap<>();
    private static final HashMap<String, Integer> sizes = new HashMap<>();

    private static String[] load(Context c, String key) {
        String[] a = cache.get(key);
        if (a != null) return a;
        try {
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(c.getAssets().open("msgs/" + key + ".txt"), "UTF-8"), 65536);
            ArrayList<String> list = new ArrayList<>(4096);
            String ln;
            while ((ln = br.readLine()) != null) {
                if (ln.length() > 0) list.add(ln);
                // Pools are capped at 20000 non-empty lines.
                if (list.size() >= 20000) break;
            }
            br.close();
            a = list.toArray(new String[0]);
        } catch (Exception e) {
            a = new String[0];
            Log.w("Msgs", "missing " + key, e);
        }
        // A failed load is cached as an empty pool too, so the asset is not retried and pick
        // returns an empty string.
        cache.put(key, a);
        sizes.put(key, a.length);
        return a;
    }

    private static int gcd(int a, int b) { return b == 0 ? a : gcd(b, a % b); }

    public static String pick(Context c, String key, String name, int level, int coins, int xp, int streak, int target) {
        String[] a = load(c, key);
        int n = a.length;
        if (n == 0) return "";
        SharedPreferences p = c.getSharedPreferences("alghaz", 0);
        String idxK = "m_" + key + "_used";
        // Defaulting to n makes the first call for a key start a new cycle.
        int used = p.getInt(idxK, n);
        if (used >= n) {
            // New cycle: index = (A * used + B) % n with A coprime to n visits every entry once
            int A, lo = Math.min(3, n - 1);
            // A is drawn from lo (3, or n-1 in a pool of three or fewer) to n-1 and retried until
            // coprime with n, so each cycle walks a fresh permutation.
            do { A = lo + (int)(Math.random() * (n - lo)); } while (gcd(A, n) != 1);
            int B = (int)(Math.random() * n);
            p.edit().putInt("m_" + key + "_a", A).putInt("m_" + key + "_b", B).putInt(idxK, 0).apply();
            used = 0;
        }
        int A = p.getInt("m_" + key + "_a", 1), B = p.getInt("m_" + key + "_b", 0);
        // The long cast keeps A * used from overflowing int. With n=10, A=3, B=4, used 0..9 gives
        // 4,7,0,3,6,9,2,5,8,1.
        int idx = (int)(((long) A * used + B) % n);
        p.edit().putInt(idxK, used + 1).apply();
        String s = a[idx];
        return s.replace("{name}", name == null || name.trim().length() == 0 ? "يا بطل" : name.trim())
                .replace("{level}", Num.words(level))
                .replace("{coins}", Num.words(coins))
                .replace("{xp}", Num.words(xp))
                .replace("{streak}", Num.words(streak))
                .replace("{target}", Num.words(target));
    }

    public static int total(Context c) {
        String[] keys = {"correct","wrong","win","unlock","fail","perfect","streak","ach"};
        int t = 0; for (String k : keys) t += load(c, k).length; return t;
    }
}

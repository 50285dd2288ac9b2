package com.fenvivio.alghaz;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Question bank. The questions live as TAB-separated text chunks inside
 * the APK (assets/q/q%04d.txt, up to 100 levels per chunk). Each line:
 *   category TAB difficulty TAB question TAB opt0 TAB opt1 TAB opt2 TAB opt3 TAB correct
 * correct is the 0-based index into the four options.
 */
public class Bank {
    /**
     * With 100 levels per chunk, all 94 levels fall in chunk 0.
     */
    public static final int TOTAL_LEVELS = 94, PER_LEVEL = 10, TOTAL_RIDDLES = 946, LEVELS_PER_CHUNK = 100;

    public static class Q {
        public String cat, text; public int diff, correct; public String[] opts;
        /**
         * Only 0 to 2 have their own letter; any other index, including out-of-range ones, gets
         * the fourth.
         */
        public String letter(int i) {
            switch (i) {
                case 0: return "أ";
                case 1: return "ب";
                case 2: return "ج";
                default: return "د";
            }
        }
    }

    // One-chunk cache: only the most recently loaded chunk is kept.
    private static String cachedChunkName; private static Q[] cachedChunk;

    /** Level n's 0-based chunk (level 1-100 -> chunk 0). */
    public static int chunkOf(int level) { return (level - 1) / LEVELS_PER_CHUNK; }

    private static Q[] loadChunk(Context ctx, int chunk) {
        String path = "q/" + String.format(Locale.US, "q%04d.txt", chunk);
        // A chunk that failed to load is cached as an empty array too, so it is not retried until
        // another chunk replaces it.
        if (path.equals(cachedChunkName)) return cachedChunk;
        ArrayList<Q> out = new ArrayList<Q>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                    ctx.getAssets().open(path), "UTF-8"), 1 << 16)) {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.length() == 0) continue;
                // The -1 limit keeps trailing empty fields, so a line whose last fields are blank
                // still has 8 entries.
                String[] f = line.split("\t", -1);
                if (f.length < 8) continue;
                Q q = new Q();
                // A non-numeric field throws and ends the whole read; the lines parsed before it
                // are kept.
                q.cat = f[0]; q.diff = Integer.parseInt(f[1]); q.text = f[2];
                q.opts = new String[]{f[3], f[4], f[5], f[6]};
                q.correct = Integer.parseInt(f[7]);
                out.add(q);
            }
        } catch (Exception e) { Log.e("Bank", "cannot load " + path, e); }
        cachedChunk = out.toArray(new Q[0]);
        cachedChunkName = path;
        return cachedChunk;
    }

    /** The 10 questions of level n (1-94), or null if the chunk is missing. */
    public static Q[] level(Context ctx, int n) {
        Q[] chunk = loadChunk(ctx, chunkOf(n));
        // Example: level 12 gives (11 % 100) * 10 = 110, so questions 110 to 119 of the chunk.
        int start = ((n - 1) % LEVELS_PER_CHUNK) * PER_LEVEL;
        // A chunk too short for the requested level yields null rather than a partial level.
        if (chunk == null || start + PER_LEVEL > chunk.length) return null;
        Q[] out = new Q[PER_LEVEL];
        System.arraycopy(chunk, start, out, 0, PER_LEVEL);
        return out;
    }

    /** Counts non-empty riddle lines across the chunks, stopping at the
     *  first chunk that cannot be read. */
    public static int totalPuzzles(Context ctx) {
        int total = 0;
        for (int c = 0; c < 70; c++) {            // chunks q0000..q0069
            String path = "q/" + String.format(Locale.US, "q%04d.txt", c);
            try {
                BufferedReader r = new BufferedReader(
                        new InputStreamReader(ctx.getAssets().open(path), "UTF-8"), 1 << 16);
                String line;
                while ((line = r.readLine()) != null) if (line.length() > 0) total++;
                r.close();
            } catch (Exception e) { break; }
        }
        return total;
    }
}

/*
 * Spells integers as Arabic number words and builds ordinals and hour, minute and second durations
 * on top of that. words splits a value into millions, thousands and a remainder, rendering each
 * part below 1000 with group. Counts of one and two get their own singular and dual words, and
 * counts up to ten take a plural noun.
 */
package com.fenvivio.alghaz;

public class Num {
    private static final String[] ONES = {"صفر","واحد","اثنان","ثلاثة","أربعة","خمسة","ستة","سبعة","ثمانية","تسعة","عشرة","أحد عشر","اثنا عشر","ثلاثة عشر","أربعة عشر","خمسة عشر","ستة عشر","سبعة عشر","ثمانية عشر","تسعة عشر"};
    private static final String[] TENS = {"","","عشرون","ثلاثون","أربعون","خمسون","ستون","سبعون","ثمانون","تسعون"};
    private static final String[] HUND = {"","مئة","مئتان","ثلاثمئة","أربعمئة","خمسمئة","ستمئة","سبعمئة","ثمانمئة","تسعمئة"};

    public static String words(long n) {
        if (n < 0) return "سالب " + words(-n);
        if (n == 0) return "صفر";
        // Values above 999,999,999 fall back to plain digits, since no scale above millions is
        // handled.
        if (n > 999_999_999L) return Long.toString(n);
        StringBuilder s = new StringBuilder();
        // Example: 2005 gives mil=0, th=2, r=5, so the dual thousands word, the joiner, then
        // group(5).
        long mil = n / 1_000_000, th = (n / 1000) % 1000, r = n % 1000;
        if (mil > 0) { if (mil == 1) s.append("مليون"); else if (mil == 2) s.append("مليونان"); else { s.append(group(mil)); if (mil <= 10) s.append(" ملايين"); else s.append(" مليون"); } if (th > 0 || r > 0) s.append(" و"); }
        if (th > 0) { if (th == 1) s.append("ألف"); else if (th == 2) s.append("ألفان"); else { s.append(group(th)); if (th <= 10) s.append(" آلاف"); else s.append(" ألف"); } if (r > 0) s.append(" و"); }
        if (r > 0) s.append(group(r));
        return s.toString().trim();
    }

    private static String group(long n) {
        StringBuilder s = new StringBuilder();
        int h = (int)(n / 100), r = (int)(n % 100);
        if (h > 0) { s.append(HUND[h]); if (r > 0) s.append(" و"); }
        // Below twenty ONES is indexed directly; otherwise the unit precedes the tens, so 35
        // yields ONES[5], the joiner, then TENS[3].
        if (r > 0) { if (r < 20) s.append(ONES[r]); else { int t = r / 10, u = r % 10; if (u > 0) { s.append(ONES[u]); s.append(" و"); } s.append(TENS[t]); } }
        return s.toString();
    }

    /**
     * Only 1 to 10 have ordinal forms; any other value falls back to cardinal words.
     */
    public static String ordinal(int cur) {
        switch (cur) { case 1: return "الأول"; case 2: return "الثاني"; case 3: return "الثالث"; case 4: return "الرابع"; case 5: return "الخامس"; case 6: return "السادس"; case 7: return "السابع"; case 8: return "الثامن"; case 9: return "التاسع"; case 10: return "العاشر"; default: return words(cur); }
    }

    public static String duration(long ms) {
        long total = ms / 1000, h = total / 3600, m = (total % 3600) / 60, s = total % 60;
        StringBuilder b = new StringBuilder();
        if (h > 0) b.append(h == 1 ? "ساعة" : (h == 2 ? "ساعتان" : words(h) + " ساعة"));
        if (m > 0) { if (b.length() > 0) b.append(" و"); b.append(m == 1 ? "دقيقة" : (m == 2 ? "دقيقتان" : words(m) + " دقيقة")); }
        // For 3725000 ms, h=1, m=2 and s=5. Seconds are also written when nothing else was, so
        // under 1000 ms yields words(0).
        if (s > 0 || b.length() == 0) { if (b.length() > 0) b.append(" و"); b.append(s == 1 ? "ثانية" : (s == 2 ? "ثانيتان" : words(s) + " ثانية")); }
        return b.toString();
    }
}

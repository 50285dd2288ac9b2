/*
 * Tests rules that sit below the screens. It covers the message pools in Msgs, which fill
 * placeholders and avoid repeats, the Arabic number words and durations from Num, and Store's
 * floors, best-only values and per-day counters. Play.fresh clears the static caches first, so
 * each test loads the pools anew.
 */
package com.fenvivio.alghaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private Context ctx;

    @Before public void setUp() { Play.fresh(); ctx = RuntimeEnvironment.getApplication(); }

    @Test public void messagesComeBackFilledAndDoNotRepeatWithinAPool() throws InterruptedException {
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 5; i++) {
            // Each pick fills its template from the arguments, such as level 3, 40 coins, and
            // seven right against five needed.
            String m = Msgs.pick(ctx, "win", "سامي", 3, 40, 50, 7, 5);
            assertFalse(m, m.isEmpty() || m.contains("{"));
            seen.add(m);
        }
        // Five picks giving five distinct messages shows that none repeats before the pool has run
        // through.
        assertEquals(5, seen.size());
        assertTrue(seen.toString(), seen.contains("مبروك يا سامي! جاوبت سبعة صح والمطلوب كان خمسة"));
        assertTrue(seen.toString(), seen.contains("نجحت في المستوى ثلاثة! كسبت أربعون عملة"));
        assertFalse(Msgs.pick(ctx, "win", "", 3, 40, 50, 7, 5).isEmpty()); // a new cycle begins
        // An unknown pool gives an empty string rather than throwing.
        assertEquals("", Msgs.pick(ctx, "nosuch", "سامي", 1, 0, 0, 0, 5));
        assertEquals(40, Msgs.total(ctx));

        HashMap<String, String[]> pools = ReflectionHelpers.getStaticField(Msgs.class, "cache");
        pools.put("three", new String[]{"أ", "ب", "ج"}); // a pool of three also cycles
        seen.clear();
        // Runs on another thread joined with a timeout, so a pick that never returns fails the
        // test instead of hanging it. Daemon status keeps such a thread from holding the JVM open.
        Thread t = new Thread(() -> { for (int i = 0; i < 3; i++) seen.add(Msgs.pick(ctx, "three", "سامي", 1, 0, 0, 0, 5)); });
        t.setDaemon(true);
        t.start();
        t.join(5000);
        assertFalse("the picks never returned", t.isAlive());
        assertEquals(3, seen.size());
    }

    @Test public void numbersAreSpokenInArabicWords() {
        assertEquals("سالب ثلاثة", Num.words(-3));
        assertEquals("ثلاثمئة وأربعون", Num.words(340));
        assertEquals("ألفان", Num.words(2000));
        assertEquals("خمسة آلاف ومئتان", Num.words(5200));
        assertEquals("خمسة عشر ألف", Num.words(15000));
        assertEquals("مليون وألف وواحد", Num.words(1_001_001));
        assertEquals("العاشر", Num.ordinal(10));
        // Two hours, one minute and three seconds is spelled out in words. Below a second, 999 ms
        // comes out as zero seconds.
        assertEquals("ساعتان ودقيقة وثلاثة ثانية", Num.duration((2 * 3600 + 60 + 3) * 1000L));
        assertEquals("صفر ثانية", Num.duration(999));
    }

    @Test public void storeFloorsItsTotalsAndStartsEachDayAfresh() {
        Store st = Store.get(ctx);
        st.addXp(100);
        st.addXp(-150);
        // XP floors at zero after taking away more than there is, while xpEarned still holds the
        // 100 gained.
        assertEquals(0, st.xp());
        assertEquals(100, st.xpEarned());
        st.useInv("friend");
        assertEquals(0, st.inv("friend"));
        st.setBestStreak(5);
        st.setBestStreak(3);
        assertEquals(5, st.bestStreak());

        st.bumpDay("correct", 4);
        st.claim("d0");
        assertEquals(4, st.dayCount("correct"));
        // Writing an old day key straight into the store's preferences makes today's counters and
        // claims read as empty on the next access.
        ctx.getSharedPreferences("alghaz", 0).edit().putString("dayKey", "2000-1-1").commit();
        assertEquals(0, st.dayCount("correct"));
        assertFalse(st.claimed("d0"));
    }
}

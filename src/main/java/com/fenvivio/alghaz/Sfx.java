package com.fenvivio.alghaz;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.net.Uri;

import java.util.HashMap;

/** Short game effects (SoundPool), loaded from raw/. Every sound respects the one master volume
 *  set with setVolumePercent.
 *  For example Sfx.get(ctx).play("click") or play("correct", 0.5f, 1f). */
public class Sfx {
    /**
     * Shared by all screens. get() keeps only the application context, never an Activity.
     */
    private static Sfx instance;
    /**
     * Each name must match a raw resource. Names with no resource are skipped, and playing them
     * does nothing.
     */
    public static final String[] NAMES = { "click","back","open","toggle_on","toggle_off",
            "correct","correct2","wrong","buzz","levelup","levelfail","fanfare","gameover","applause",
            "remove_two","audience","change_q","phone_ring","phone_pickup","phone_hangup",
            "coin","purchase","reward","xp_gain","bell","wheel_spin","wheel_tick","wheel_win",
            "ach1","ach2","ach3","ach4","ach5","daily","drumroll","whoosh","streak","unlock","star" };
    private final HashMap<String,Integer> ids = new HashMap<String,Integer>();
    /**
     * Holds the latest stream per name, so stop(name) halts only the most recent playback of that
     * cue.
     */
    private final HashMap<String,Integer> streams = new HashMap<String,Integer>();
    /** Per-resource clip length (ms), measured on demand from the resource's metadata and
     *  cached — used to start a successor after a clip has finished. */
    private final HashMap<String,Integer> durMs = new HashMap<String,Integer>();
    private final HashMap<String,Integer> resIds = new HashMap<String,Integer>();
    private Context appCtx; private SoundPool pool; private int volume = 100;
    private boolean ready = false;
    /**
     * Runs delayed successors on the main thread.
     */
    private final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
    private Sfx(Context c) {
        appCtx = c;
        AudioAttributes a = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
        // At most 8 effects sound at once.
        pool = new SoundPool.Builder().setMaxStreams(8).setAudioAttributes(a).build();
        pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() { public void onLoadComplete(SoundPool p,int id,int st) { ready = true; } });
        // getIdentifier returns 0 for a missing resource. Only found sounds are loaded and
        // recorded.
        for (String n : NAMES) { try { int rid = c.getResources().getIdentifier(n,"raw",c.getPackageName()); if (rid != 0) { ids.put(n, pool.load(c, rid, 1)); resIds.put(n, rid); } } catch (Exception ignored) { android.util.Log.w("Sfx","missing "+n);} }
    }
    /** The resource's length in ms, read with a MediaMetadataRetriever; 0 if it can't be read. */
    private static int lengthMs(Context c, int rid) {
        android.media.MediaMetadataRetriever r = new android.media.MediaMetadataRetriever();
        try { r.setDataSource(c, Uri.parse("android.resource://" + c.getPackageName() + "/" + rid));
              String d = r.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
              // A duration that is missing or not a number yields 0.
              if (d != null) return Integer.parseInt(d); return 0;
        } catch (Exception e) { android.util.Log.w("Sfx","length",e); return 0;
        } finally { try { r.release(); } catch (Exception ig) {} }
    }
    /** Length of a named effect, ms (0 if unknown), measured once and cached. */
    public int durationMs(String name) {
        Integer c = durMs.get(name); if (c != null) return c;
        Integer r = resIds.get(name); if (r == null) return 0;
        // A result of 0 is cached as well, so an unreadable clip is measured only once.
        int l = lengthMs(appCtx, r); durMs.put(name, l); return l;
    }
    /** Cues {@code name}, then runs {@code then} after its measured length (350 ms if
     *  unknown) plus {@code gapMs}. Nothing is scheduled if {@code then} is null. */
    public void playThen(String name, long gapMs, Runnable then) {
        play(name);
        if (then == null) return;
        // For example, a 1200 ms clip with gapMs 200 runs then after 1400 ms. An unknown length
        // with gapMs 200 waits 550 ms.
        int ms = durationMs(name); if (ms <= 0) ms = 350;
        handler.postDelayed(then, ms + gapMs);
    }
    public static Sfx get(Context c) { if (instance == null) instance = new Sfx(c.getApplicationContext()); return instance; }
    /**
     * Clamped to 0..100. For example, 150 becomes 100 and -5 becomes 0.
     */
    public void setVolumePercent(int pct) { volume = Math.max(0, Math.min(100, pct)); }
    public void play(String name) { play(name, 1f, 1f); }
    /** Plays a sound with a playback rate (SoundPool speed) and a volume scale on top of
     *  the master volume. */
    public void play(String name, float rate, float volScale) {
        Integer id = ids.get(name); if (id == null) return;
        // For example, volume 60 with volScale 0.5 plays at 0.3. A zero result skips playback
        // entirely.
        float v = (volume / 100f) * volScale; if (v <= 0f) return;
        // A stream id of 0 means playback failed, so the previous stream id is kept.
        int s = pool.play(id, v, v, 1, 0, rate); if (s != 0) streams.put(name, s);
    }
    /** Plays one of several cues at random so repeated events don't sound identical. */
    public void playAny(String... names) { if (names.length == 0) return; play(names[(int)(Math.random()*names.length)]); }
    public void stop(String name) { Integer s = streams.get(name); if (s != null) pool.stop(s); }
    /**
     * Pauses all active streams instead of stopping one by name.
     */
    public void stopAll() { pool.autoPause(); }
}

/*
 * Plays numbered voice clips and countdown sounds from raw resources through one shared instance,
 * gated by the speech setting in Store. say, sayRandom and sayChain all route through sayChain,
 * which stops any current chain, copies up to five ids into a queue and lets playNext walk it,
 * each player's completion listener starting the next clip. sayCountdown plays a single clip via
 * sayRes, whose player lives outside the queue. The speaking flag and audio focus are shared by
 * both paths: focus is requested per clip and dropped when a chain ends, stop is called, or a lone
 * clip finishes with no chain player set.
 */
package com.fenvivio.alghaz;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

/** Plays recorded voice clips from raw resources. */
public class Voice {
    /**
     * Clip ids passed to say, sayRandom and sayChain; res turns each into a raw resource name, so
     * 5 looks up q05 and 15 looks up q15.
     */
    public static final int CORRECT1 = 1, CORRECT5 = 5, WRONG1 = 6, WRONG4 = 9, LEVELUP1 = 10,
            LEVELUP3 = 12, LEVELFAIL1 = 13, LEVELFAIL2 = 14, L_REMOVE = 15, L_AUDIENCE = 16,
            L_CHANGE = 17, L_FRIEND = 18, F_NORESPONSE = 19, F_UNSURE = 20, F_INTRO = 21,
            F_ORD1 = 22, F_ORD4 = 25, F_BYE = 26;

    /**
     * Lazily created by get and then reused, so every caller shares one queue, one chain player
     * and one focus request.
     */
    private static Voice instance;
    private final Context ctx;
    private AudioManager am;
    private MediaPlayer mp;
    private AudioFocusRequest focusRequest;
    /* Clips queued for sayChain, played in order. */
    private final int[] chainQueue = new int[5];
    /**
     * chainLen counts the valid entries in chainQueue and chainPos is the index of the next one to
     * play; both are reset by stop and by sayChain.
     */
    private int chainLen = 0, chainPos = 0;
    /**
     * Written from completion callbacks and read through isSpeaking; volatile makes each write
     * visible to readers on other threads.
     */
    private volatile boolean speaking = false;

    private Voice(Context c) { ctx = c; am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE); }
    /**
     * Stores the application context, so the singleton keeps no reference to the Activity that
     * first asked for it.
     */
    public static Voice get(Context c) { if (instance == null) instance = new Voice(c.getApplicationContext()); return instance; }

    public boolean isSpeaking() { return speaking; }

    /* ── Audio focus & attributes ── */

    private AudioAttributes attrs() {
        return new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();
    }

    private void takeFocus() {
        try {
            if (am == null) return;
            if (Build.VERSION.SDK_INT >= 26) {
                // A transient, duck-permitting request lets other audio lower its volume instead
                // of stopping; the request is kept in focusRequest so dropFocus can abandon that
                // same object.
                focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                        .setAudioAttributes(attrs())
                        .setWillPauseWhenDucked(false)
                        .build();
                am.requestAudioFocus(focusRequest);
            } else {
                am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
            }
        } catch (Exception e) { Log.w("Voice", "focus", e); }
    }

    private void dropFocus() {
        try {
            if (am == null) return;
            // On API 26 and up, only a request built by takeFocus can be abandoned; when none is
            // stored, nothing is released.
            if (Build.VERSION.SDK_INT >= 26) { if (focusRequest != null) am.abandonAudioFocusRequest(focusRequest); }
            else am.abandonAudioFocus(null);
        } catch (Exception e) { Log.w("Voice", "focus", e); }
        // Cleared even if abandoning threw, so a later dropFocus never abandons a stale request.
        focusRequest = null;
    }

    private MediaPlayer newPlayer(int res) {
        MediaPlayer p = new MediaPlayer();
        AssetFileDescriptor fd = null;
        try {
            p.setAudioAttributes(attrs());
            fd = ctx.getResources().openRawResourceFd(res);
            // A null descriptor makes the method return null, which sayRes ignores and playNext
            // skips past.
            if (fd == null) { p.release(); return null; }
            p.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            p.prepare();
            return p;
        } catch (Exception e) {
            Log.w("Voice", "prepare failed", e);
            try { p.release(); } catch (Exception ig) {}
            /* Fall back to MediaPlayer.create when manual preparation fails. */
            MediaPlayer m = MediaPlayer.create(ctx, res);
            if (m != null) try { m.setAudioAttributes(attrs()); } catch (Exception ig) {}
            return m;
        } finally {
            // Runs on every path, including after the fallback.
            if (fd != null) try { fd.close(); } catch (Exception ig) {}
        }
    }

    /* ── Countdown sounds: res/raw/c<nn> ── */
    public void sayCountdown(int sec10) {
        if (!Store.get(ctx).speechOn()) return;
        // Pads to two digits: 7 gives c07 and 12 gives c12; an unknown name returns 0 and nothing
        // plays.
        int r = ctx.getResources().getIdentifier(
                "c" + (sec10 < 10 ? "0" : "") + sec10, "raw", ctx.getPackageName());
        if (r == 0) return;
        sayRes(r);
    }

    /* ── Voice clips: res/raw/q<nn> ── */
    private int res(int id) {
        return ctx.getResources().getIdentifier(
                "q" + (id < 10 ? "0" : "") + id, "raw", ctx.getPackageName());
    }

    public void say(int id) { sayChain(new int[]{id}); }

    public void sayRandom(int a, int b) {
        // Picks uniformly from a through b inclusive: with a = 1 and b = 5, the random scale is 5,
        // so results are 1 to 5.
        say(a + (int) (Math.random() * (b - a + 1)));
    }

    /**
     * This player is never stored in mp. Only its completion listener releases it; it drops focus
     * unless a chain is playing.
     */
    private void sayRes(int r) {
        try {
            MediaPlayer p = newPlayer(r);
            if (p == null) return;
            speaking = true;
            takeFocus();
            p.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                // A chain started meanwhile sets mp, so this lone clip leaves speaking and focus
                // for the chain to manage.
                public void onCompletion(MediaPlayer pl) { pl.release(); if (mp == null) { speaking = false; dropFocus(); } }
            });
            p.start();
        } catch (Exception e) { speaking = false; Log.w("Voice", "play failed", e); }
    }

    public void sayChain(int[] ids) {
        if (!Store.get(ctx).speechOn()) return;
        // Halts and releases any current chain player before the queue is overwritten.
        stop();
        // Input longer than the five-slot queue is cut: seven ids play only the first five.
        chainLen = Math.min(ids.length, chainQueue.length);
        for (int i = 0; i < chainLen; i++) chainQueue[i] = ids[i];
        chainPos = 0;
        playNext();
    }

    private void playNext() {
        // Queue exhausted: clears the player reference, the flag and focus together.
        if (chainPos >= chainLen) { mp = null; speaking = false; dropFocus(); return; }
        int id = chainQueue[chainPos++];
        int r = res(id);
        // An id with no matching resource is skipped, moving straight on to the next queued clip.
        if (r == 0) { playNext(); return; }
        try {
            MediaPlayer p = newPlayer(r);
            if (p == null) { playNext(); return; }
            // Kept in mp so stop can halt it and sayRes completions can tell a chain is active.
            mp = p;
            speaking = true;
            takeFocus();
            p.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                // Releases the finished player before playNext advances the queue or ends the
                // chain.
                public void onCompletion(MediaPlayer pl) { pl.release(); playNext(); }
            });
            p.start();
        } catch (Exception e) { speaking = false; Log.w("Voice", "play failed", e); }
    }

    public void stop() {
        chainLen = 0;
        chainPos = 0;
        speaking = false;
        dropFocus();
        // Exceptions from stop or release are swallowed; mp is nulled either way.
        if (mp != null) { try { if (mp.isPlaying()) mp.stop(); mp.release(); } catch (Exception e) {} mp = null; }
    }
}

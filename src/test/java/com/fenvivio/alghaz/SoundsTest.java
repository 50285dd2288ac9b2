/*
 * Robolectric tests checking that sound effects are found by name and voice clips by number, and
 * that voice playback does not start for a missing number or with speech off. setUp calls
 * Play.fresh() and fixes every clip at 300 ms, so Play.idle can step past a clip's end.
 */
package com.fenvivio.alghaz;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundsTest {
    private Context ctx;

    @Before public void setUp() {
        Play.fresh();
        ctx = RuntimeEnvironment.getApplication();
        // The host's media player plays every clip it is given for 300 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    @Test public void effectsFindTheirClipsByName() {
        Sfx sfx = Sfx.get(ctx);
        sfx.play("click");
        sfx.play("drumroll"); // named, but has no clip: skipped
        // The pool field is private, so it is read by reflection, letting the shadow SoundPool
        // report which resources were played.
        SoundPool pool = ReflectionHelpers.getField(sfx, "pool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.click));
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.wrong));
    }

    @Test public void voiceFindsItsClipsByNumber() {
        Voice voice = Voice.get(ctx);
        voice.say(Voice.F_BYE);
        assertTrue(voice.isSpeaking());
        // 400 ms is longer than the 300 ms clip length set in setUp, so the clip has ended.
        Play.idle(400);
        assertFalse(voice.isSpeaking());

        voice.say(27); // there is no q27
        assertFalse(voice.isSpeaking());

        voice.sayCountdown(10);
        assertTrue(voice.isSpeaking());
        Play.idle(400);
        // With speech turned off in the stored settings, the next say must not start playback.
        Store.get(ctx).setSpeechOn(false);
        voice.say(Voice.CORRECT1);
        assertFalse(voice.isSpeaking());
    }
}

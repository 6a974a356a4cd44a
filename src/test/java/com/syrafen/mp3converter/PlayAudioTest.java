package com.syrafen.mp3converter;

import static com.syrafen.mp3converter.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.syrafen.mp3converter.view.activity.PlayAudioActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AudioFiles;

@RunWith(RobolectricTestRunner.class)
public class PlayAudioTest {

    @Before
    public void setUp() {
        MediaStoreProvider.register();
        grantStorage();
        resetFileProvider();
        // Modify system settings allowed for the app, as the system page does (for the ringtone).
        setWriteSettingsMode(AppOpsManager.MODE_ALLOWED);
        PlayAudioActivity.Companion.setActive(false);
    }

    /** An AAC track the extractor serves, and a decoder that turns each byte into a 16-bit sample. */
    static void addAacTrack(File file, int seconds) {
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 8000, 1);
        format.setLong(MediaFormat.KEY_DURATION, seconds * 1000000L);
        byte[] samples = new byte[8000];
        for (int i = 0; i < samples.length; i++) samples[i] = (byte) (i * 7);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, samples);
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(1024, 2048,
                (in, out) -> { while (in.hasRemaining()) out.putShort((short) (in.get() * 100)); }));
    }

    @Test
    public void playsAnAacFileWithItsWaveformAndAnMp3InTheFallbackPlayer() throws Exception {
        File dir = new File(AudioFiles.Companion.getConverterDirectory());
        File m4a = makeAudio(new File(dir, "tone.m4a"), 12);
        addAacTrack(m4a, 12);

        PlayAudioActivity activity = Robolectric.buildActivity(PlayAudioActivity.class,
                new Intent().putExtra("intent_audio", m4a.getPath())).setup().get();
        TextView current = activity.findViewById(R.id.txtCurrentTime);
        TextView total = activity.findViewById(R.id.txtTotalTime);
        waitUntil("the waveform", () -> total.getText().toString().equals("00:12"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.waveFormPlaying).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.viewPlayUnsupported).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // It plays as it opens; play/pause pauses, and the 5 s buttons move from where it is.
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        ShadowMediaPlayer shadow = shadowOf(player);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        int started = player.getCurrentPosition();
        idle(1000);
        assertEquals(started + 1000, player.getCurrentPosition());
        activity.findViewById(R.id.btnPlayPause).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadow.getState());
        int paused = player.getCurrentPosition();
        idle(1000);
        assertEquals(paused, player.getCurrentPosition());
        activity.findViewById(R.id.btnNext5s).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        idle(60);
        int s = player.getCurrentPosition() / 1000;
        assertEquals(paused + 5060, player.getCurrentPosition());
        assertEquals(String.format("%02d:%02d", s / 60, s % 60), current.getText().toString());
        activity.findViewById(R.id.btnPrev5s).performClick();
        idle(0);
        assertEquals(paused + 60, player.getCurrentPosition());

        activity.findViewById(R.id.btnSharePlay).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Uri.parse("content://com.syrafen.mp3converter.fileprovider/external/MP3%20Converter/tone.m4a"),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.btnSetRingtonePlay).performClick();
        assertEquals("The audio is now your ringtone", ShadowToast.getTextOfLatestToast());
        assertNotNull(Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));

        activity.findViewById(R.id.btnDeletePlay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Delete this audio file?", ((TextView) dialog.findViewById(R.id.txtContent)).getText().toString());
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(m4a.exists());
        assertTrue(activity.isFinishing());

        // An MP3 has no waveform reader: the fallback player plays it and shows its length.
        File mp3 = makeAudio(new File(dir, "tone.mp3"), 3);
        PlayAudioActivity fallback = Robolectric.buildActivity(PlayAudioActivity.class,
                new Intent().putExtra("intent_audio", mp3.getPath())).setup().get();
        TextView fallbackTotal = fallback.findViewById(R.id.txtTotalTime);
        waitUntil("the fallback player", () -> fallbackTotal.getText().toString().equals("00:03"));
        assertEquals(View.VISIBLE, fallback.findViewById(R.id.viewPlayUnsupported).getVisibility());
        assertEquals(View.INVISIBLE, fallback.findViewById(R.id.waveFormPlaying).getVisibility());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}

/*
 * Robolectric tests for the single-file player screen, started with the file path in the
 * "intent_audio" extra. For AAC files addAacTrack makes the fake extractor serve a track and
 * registers a decoder, so the screen can build its waveform; an MP3 gets no track and is checked
 * on the fallback player instead. ShadowMediaPlayer's media-info provider and create listener are
 * used to set the order of the two players the screen may prepare, one on a background thread and
 * one on the UI thread, so both the failed-prepare and late-prepare races are tested. The idle
 * helper advances the main looper clock, which also advances the shadow player's position.
 */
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
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.syrafen.mp3converter.view.activity.PlayAudioActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
        // 8000 Hz mono with the duration in microseconds: 12 s becomes 12,000,000.
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 8000, 1);
        format.setLong(MediaFormat.KEY_DURATION, seconds * 1000000L);
        // One second of input at 8000 Hz; each byte is i * 7 truncated to a byte, giving a varying
        // non-silent signal.
        byte[] samples = new byte[8000];
        for (int i = 0; i < samples.length; i++) samples[i] = (byte) (i * 7);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, samples);
        // Each input byte becomes one 16-bit sample of byte * 100 (7 gives 700), so 1024 input
        // bytes fill exactly the 2048-byte output buffer.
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
        // The total time reads "00:12" only once the 12 s duration has been loaded, so it serves
        // as the signal that loading finished.
        waitUntil("the waveform", () -> total.getText().toString().equals("00:12"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.waveFormPlaying).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.viewPlayUnsupported).getVisibility());
        // The latest dialog is the loading dialog, which must be closed once the waveform is
        // ready.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // It plays as it opens; play/pause pauses, and the 5 s buttons move from where it is.
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        ShadowMediaPlayer shadow = shadowOf(player);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        // The shadow player advances its position with the looper clock while started, so idling
        // 1000 ms moves it exactly 1000 ms.
        int started = player.getCurrentPosition();
        idle(1000);
        assertEquals(started + 1000, player.getCurrentPosition());
        activity.findViewById(R.id.btnPlayPause).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadow.getState());
        int paused = player.getCurrentPosition();
        idle(1000);
        // While paused, the same 1000 ms leaves the position unchanged.
        assertEquals(paused, player.getCurrentPosition());
        activity.findViewById(R.id.btnNext5s).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        idle(60);
        int s = player.getCurrentPosition() / 1000;
        // The skip moves from the paused position and restarts play, so after 60 ms of idling the
        // position is paused + 5000 + 60.
        assertEquals(paused + 5060, player.getCurrentPosition());
        // The current time shows whole seconds of the position, for example 6060 ms gives s = 6
        // and "00:06".
        assertEquals(String.format("%02d:%02d", s / 60, s % 60), current.getText().toString());
        // It plays after the skip, so play/pause pauses it again.
        activity.findViewById(R.id.btnPlayPause).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadow.getState());
        activity.findViewById(R.id.btnPrev5s).performClick();
        idle(0);
        // Back 5 s from paused + 5060 lands at paused + 60, and play stays paused, so the idle(0)
        // adds nothing.
        assertEquals(paused + 60, player.getCurrentPosition());

        activity.findViewById(R.id.btnSharePlay).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared stream is the file-provider URI of tone.m4a, with the folder's space encoded
        // as %20.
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
        // A confirmed delete also closes the player screen.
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
        // Advances the main looper clock by ms and runs every task that falls due; idle(0) runs
        // only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** An AAC file whose players answer as the test's provider says. */
    private static File aacFile(String name, int seconds) throws Exception {
        // The file is produced by ffmpeg's lavfi sine source with d set to the length in seconds,
        // and the fake track and decoder are then attached to its path.
        File file = new File(AudioFiles.Companion.getConverterDirectory(), name);
        ffmpeg("-f", "lavfi", "-i", "sine=d=" + seconds, file.getPath());
        addAacTrack(file, seconds);
        return file;
    }

    /** The loading player fails once, while decoding runs: the fallback player takes over. */
    @Test
    public void aPlayerThatFailsToPrepareLeavesTheScreenToTheFallbackPlayer() throws Exception {
        File m4a = aacFile("tone.m4a", 2);
        // The first prepare off the UI thread is the loading player's; the UI thread waits for it.
        AtomicInteger prepares = new AtomicInteger();
        // The provider is asked on each prepare: the first one off the UI thread gets null and so
        // fails, while the UI thread spins until that failure has happened, which fixes the order.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                if (prepares.getAndIncrement() == 0) return null;
            } else {
                while (prepares.get() == 0) Thread.yield();
            }
            // Every other prepare succeeds with a 2000 ms duration and no preparation delay, which
            // is why the total time reads "00:02".
            return new ShadowMediaPlayer.MediaInfo(2000, 0);
        });
        PlayAudioActivity activity = Robolectric.buildActivity(PlayAudioActivity.class,
                new Intent().putExtra("intent_audio", m4a.getPath())).setup().get();
        TextView total = activity.findViewById(R.id.txtTotalTime);
        waitUntil("the fallback player", () -> total.getText().toString().equals("00:02"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewPlayUnsupported).getVisibility());
        // The loading dialog must close even though its player failed, and the screen must stay
        // open.
        waitUntil("the loading dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    /**
     * The loading player is prepared after decoding ends and the screen has started its own: that
     * one is kept and the late one released.
     */
    @Test
    public void aLatePlayerIsReleasedAndTheScreenKeepsItsOwn() throws Exception {
        File m4a = aacFile("tone.m4a", 2);
        List<MediaPlayer> players = new ArrayList<>();
        // Players are recorded in creation order from more than one thread, hence the lock on the
        // list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> { synchronized (players) { players.add(player); } });
        CountDownLatch screenStarted = new CountDownLatch(1);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                // The background prepare is held here until the screen's own player has started,
                // or for at most 20 s.
                if (Looper.myLooper() != Looper.getMainLooper()) screenStarted.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return new ShadowMediaPlayer.MediaInfo(2000, 0);
        });
        PlayAudioActivity activity = Robolectric.buildActivity(PlayAudioActivity.class,
                new Intent().putExtra("intent_audio", m4a.getPath())).setup().get();
        waitUntil("the screen's player", () -> { synchronized (players) {
            // The second player created is the screen's; its STARTED state shows that the screen
            // began playing before the loading player was ready.
            return players.size() == 2 && shadowOf(players.get(1)).getState() == ShadowMediaPlayer.State.STARTED; } });
        // Releasing the latch lets the late background prepare finish; the sleep gives it time,
        // and idle(0) runs whatever it posted to the main thread.
        screenStarted.countDown();
        Thread.sleep(200);
        idle(0);
        MediaPlayer kept = ReflectionHelpers.getField(activity, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(kept).getState());
        // Every player other than the one the field still holds must have been released.
        for (MediaPlayer player : players) {
            if (player != kept) assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    /** A load that ends while the screen is not shown starts the progress loop; closing stops it. */
    @Test
    public void closingTheScreenStopsTheProgressLoop() throws Exception {
        File m4a = aacFile("tone.m4a", 2);
        // addPlayable gives the player a 2000 ms length for this path.
        addPlayable(m4a.getPath(), 2000);
        ActivityController<PlayAudioActivity> controller = Robolectric.buildActivity(PlayAudioActivity.class,
                new Intent().putExtra("intent_audio", m4a.getPath())).create();
        PlayAudioActivity activity = controller.get();
        // The private isReady field turns true when loading ends, which is when the progress loop
        // is started.
        waitUntil("the waveform", () -> ReflectionHelpers.<Boolean>getField(activity, "isReady"));
        controller.destroy();
        Handler handler = ReflectionHelpers.getField(activity, "handlerDraw");
        // After destroy, no progressUpdater callback may remain queued on handlerDraw, so the loop
        // cannot run against a destroyed screen.
        assertFalse(handler.hasCallbacks(ReflectionHelpers.getField(activity, "progressUpdater")));
    }
}

/*
 * Drives ProcessingActivity end to end under Robolectric. Each test builds a real video with
 * ffmpeg and starts the activity with the extras PreConvertActivity sends. It then idles the main
 * looper until the progress or finished screen appears and checks the written file with ffprobe.
 * HeldScanner replaces the media scanner and can queue scan requests, so a test can look at the
 * screen after ffmpeg has ended but before the scan completes. setUp resets the held queue, the
 * MediaStore rows and the activity's running flag, because all three are static and outlive a
 * test.
 */
package com.syrafen.mp3converter;

import static com.syrafen.mp3converter.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.syrafen.mp3converter.view.activity.PlayAudioActivity;
import com.syrafen.mp3converter.view.activity.ProcessingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import unnamed.AudioFiles;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProcessingTest.HeldScanner.class)
public class ProcessingTest {

    /** A phone's media scanner, whose answer comes later: while held, the test lets it through. */
    @Implements(MediaScannerConnection.class)
    public static class HeldScanner {
        /**
         * When true, scanFile queues each scan instead of running it; setUp sets it back to false,
         * so only tests that set it see the delay.
         */
        static boolean hold;
        /**
         * Scans waiting to run, in call order; a test runs the oldest with held.remove(0).run().
         */
        static final List<Runnable> held = new ArrayList<>();

        @Implementation
        public static void scanFile(Context context, String[] paths, String[] types,
                MediaScannerConnection.OnScanCompletedListener callback) {
            // Either way the work is ShadowScanner's: it drops the audio rows of missing files,
            // then calls the listener once per path.
            Runnable scan = () -> TestSupport.ShadowScanner.scanFile(context, paths, types, callback);
            if (hold) held.add(scan); else scan.run();
        }
    }

    @Before
    public void setUp() {
        // Static fields survive between tests, so a queue or hold flag left by an earlier test is
        // cleared here.
        HeldScanner.hold = false;
        HeldScanner.held.clear();
        grantStorage();
        MediaStoreProvider.register();
        // The running flag lives on ProcessingActivity's companion, so it is static and is set
        // back to false before each test.
        ProcessingActivity.Companion.setRunning(false);
    }

    /**
     * Writes a fresh 160x120 video with a sine tone under external storage's Movies folder, and
     * makeVideo registers its duration and audio metadata for the shadows.
     */
    private static File video(String name, int seconds) throws Exception {
        return makeVideo(new File(Environment.getExternalStorageDirectory(), "Movies/" + name), seconds, true);
    }

    /** Starts ProcessingActivity as PreConvertActivity does, for [start, end] s of the video. */
    private static ActivityController<ProcessingActivity> converting(File video, String name, String bitrate,
            float start, float end) {
        // The start and end extras are floats in seconds, e.g. 1f and 3.5f for a 2.5 s span.
        Intent intent = new Intent(app(), ProcessingActivity.class).putExtra("intent_video_convert", video.getPath())
                .putExtra("intent_name_audio", name).putExtra("intent_bitrate", bitrate)
                .putExtra("time_start", start).putExtra("time_end", end);
        // setup() takes the activity through create, start and resume, so its views exist when the
        // controller is returned.
        return Robolectric.buildActivity(ProcessingActivity.class, intent).setup();
    }

    private static ProcessingActivity convert(File video, String name, String bitrate, float start, float end) {
        return converting(video, name, bitrate, start, end).get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean finishedScreen(Activity activity) {
        return activity.findViewById(R.id.lnComplete).getVisibility() == View.VISIBLE;
    }

    /** Waits for the progress report (the size written) while the end is held back. */
    private static void waitForProgress(Activity activity) throws Exception {
        // The quality line reads like "1.2 MB | 128 kbps" once a size is shown; the pattern fixes
        // 128 kbps, so only conversions at that bitrate can pass.
        waitUntil("progress", () -> text(activity, R.id.txtQualityProcess).matches("[\\d.]+ MB \\| 128 kbps"));
        // In tests that hold the scanner, the finished screen must still be hidden when progress
        // shows.
        assertFalse(finishedScreen(activity));
    }

    /** ffprobe's values for the audio stream's and format's entries, in that order. */
    private static String[] probe(File file) throws Exception {
        // Asks for the first audio stream's codec_name and bit_rate and the format's duration,
        // printed as bare values without keys, one per line.
        java.lang.Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries",
                "stream=codec_name,bit_rate:format=duration", "-of", "default=nw=1:nk=1", file.getPath()).start();
        // The output is read to the end before waitFor, so ffprobe cannot block on a full pipe.
        String out = new String(p.getInputStream().readAllBytes()).trim();
        // A nonzero exit, such as for an unreadable file, fails the test here rather than as a bad
        // index later.
        assertEquals(0, p.waitFor());
        // Index 0 is the codec, 1 the bit rate in bits per second, 2 the duration in seconds.
        return out.split("\n");
    }

    @Test
    public void convertsToAudioThenPlaysAndDeletesIt() throws Exception {
        // With the scanner held, the conversion cannot show its finished screen until the test
        // releases the queued scan.
        HeldScanner.hold = true;
        ProcessingActivity activity = convert(video("clip.mp4", 3), "song.mp3", "128", 0, 3);
        assertEquals("song.mp3", text(activity, R.id.txtNameFileProcess));
        waitForProgress(activity);
        // A queued scan means ffmpeg has written the output and the app has asked the scanner
        // about it.
        waitUntil("the end of ffmpeg", () -> !HeldScanner.held.isEmpty());
        // Releases only the oldest scan, which calls the app's completion listener.
        HeldScanner.held.remove(0).run();
        waitUntil("the finished screen", () -> finishedScreen(activity));
        assertEquals("Audio saved", text(activity, R.id.txtNameToolBar));
        File out = new File(AudioFiles.Companion.getConverterDirectory(), "song.mp3");
        String[] audio = probe(out);
        assertEquals("mp3", audio[0]);
        // Converting 0 to 3 s of a 3 s video gives about 3 s of audio, within 0.1 s.
        assertEquals(3, Double.parseDouble(audio[2]), 0.1);

        activity.findViewById(R.id.btnPlayProcess).performClick();
        // Robolectric records the started intent without launching PlayAudioActivity, so this
        // activity is still there for the delete step.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayAudioActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(out.getPath(), play.getStringExtra("intent_audio"));

        activity.findViewById(R.id.btnDelete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Delete this audio file?", ((TextView) ask.findViewById(R.id.txtContent)).getText().toString());
        // The delete button only asks: the file must still exist until OK is pressed.
        assertTrue(out.exists());
        ask.findViewById(R.id.btnOk).performClick();
        assertFalse(out.exists());
        assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingBeforeTheEndAsksAndRemovesThePartialFile() throws Exception {
        // Held so the conversion cannot reach its end before the back press.
        HeldScanner.hold = true;
        ProcessingActivity activity = convert(video("clip.mp4", 3), "part.mp3", "128", 0, 3);
        File out = new File(AudioFiles.Companion.getConverterDirectory(), "part.mp3");
        waitForProgress(activity);
        // Part of the output is already on disk while progress is reported.
        assertTrue(out.exists());

        // A back press during conversion shows a confirm dialog instead of leaving at once.
        activity.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("The conversion is not finished. Stop it and discard the audio file?",
                ((TextView) ask.findViewById(R.id.txtContent)).getText().toString());
        ask.findViewById(R.id.btnOk).performClick();
        assertTrue(activity.isFinishing());
        // Confirming closes the screen and removes the unfinished file.
        assertFalse(out.exists());
    }

    /** A video that arrives as slowly as it plays (a pipe fed in real time), so ffmpeg takes 3 s. */
    private static File slowVideo(String name) throws Exception {
        // This path becomes a named pipe, not a regular file: reads from it wait until the writer
        // below supplies data.
        File fifo = new File(Environment.getExternalStorageDirectory(), "Movies/" + name);
        fifo.getParentFile().mkdirs();
        // mkfifo runs on the host; exit code 0 means the pipe was made.
        assertEquals(0, new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor());
        // -re makes this writer emit the 3 s sine tone at playback speed in NUT format, so the
        // data arrives over about 3 s; the process is not waited for.
        new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-re", "-f", "lavfi", "-i", "sine=d=3", "-f", "nut",
                fifo.getPath()).start();
        return fifo;
    }

    @Test
    public void theConversionGoesOnWhileTheScreenIsInTheBackground() throws Exception {
        // The slow feed leaves time to pause and stop the screen while the conversion is still
        // running.
        ActivityController<ProcessingActivity> controller = converting(slowVideo("live.nut"), "away.mp3", "128", 0, 3);
        ProcessingActivity activity = controller.get();
        waitForProgress(activity);
        // The activity is stopped mid-conversion, yet the finished screen must still appear.
        controller.pause().stop();
        waitUntil("the finished screen", () -> finishedScreen(activity));
        controller.start().resume();
        // Coming back to the foreground keeps the finished screen and does not close the activity.
        assertFalse(activity.isFinishing());
        String[] audio = probe(new File(AudioFiles.Companion.getConverterDirectory(), "away.mp3"));
        // All 3 s were converted even though the screen was stopped for part of the time.
        assertEquals(3, Double.parseDouble(audio[2]), 0.1);
    }

    @Test
    public void ringtoneAsksForWriteSettingsThenSetsIt() throws Exception {
        // The scanner is not held here, so the scan completes as soon as the app asks for it.
        ProcessingActivity activity = convert(video("clip.mp4", 1), "tone.mp3", "128", 0, 1);
        waitUntil("the finished screen", () -> finishedScreen(activity));
        // As on a phone, the app may not modify system settings (WRITE_SETTINGS is not granted).
        setWriteSettingsMode(AppOpsManager.MODE_DEFAULT);
        // Used below to build the expected package: URI of the settings page.
        String pkg = app().getPackageName();

        activity.findViewById(R.id.btnSetRingtone).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Allow changing settings", ((TextView) ask.findViewById(R.id.txtTitlePermission)).getText().toString());
        ask.findViewById(R.id.btnAllow).performClick();
        // Without the permission, the app opens the system's write-settings page for this package,
        // for a result with request code 99.
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, page.intent.getAction());
        assertEquals(Uri.parse("package:" + pkg), page.intent.getData());
        assertEquals(99, page.requestCode);

        // The system page allows it, then the app gets its result.
        setWriteSettingsMode(AppOpsManager.MODE_ALLOWED);
        // The result is delivered after the mode has been switched to allowed, so the app can now
        // insert the file and set it as the ringtone.
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_OK, null);
        assertEquals("The audio is now your ringtone", ShadowToast.getTextOfLatestToast());
        // The provider's insert hands out ids 1, 2, 3…, one per row, so the newest row belongs to
        // tone.mp3 and its id equals the row count.
        String[] row = MediaStoreProvider.audios.get(MediaStoreProvider.audios.size() - 1);
        assertEquals(new File(AudioFiles.Companion.getConverterDirectory(), "tone.mp3").getPath(), row[0]);
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_RINGTONE);
        // For example, with one audio row the ringtone URI ends in /1.
        assertEquals(MediaStoreProvider.audios.size(), ContentUris.parseId(ringtone));
        // The ringtone is set as a MediaStore content URI, not as a file path.
        assertTrue(ringtone.toString(), ringtone.toString().startsWith("content://media/"));
    }

    /** An .aac output from an AAC input keeps the stream (copy); anything else is encoded (cut). */
    @Test
    public void aacFromAacIsCopiedAnythingElseIsCutToTheTrimmedSpan() throws Exception {
        // makeVideo gives both files AAC sound; they differ only in the audio format the shadow
        // extractor reports for them below.
        File aacVideo = video("aac.mp4", 5);
        File mp3Video = video("mp3.mp4", 5);
        // What a phone's extractor says of them: a picture track, then AAC sound, or MP3 sound.
        MediaFormat picture = MediaFormat.createVideoFormat("video/mp4v-es", 160, 120);
        // Tracks are registered per path, picture first, so audio is the second track of each
        // file.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(aacVideo.getPath()), picture, new byte[0]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(aacVideo.getPath()),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), new byte[0]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(mp3Video.getPath()), picture, new byte[0]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(mp3Video.getPath()),
                MediaFormat.createAudioFormat("audio/mpeg", 44100, 1), new byte[0]);
        // Each case holds the input, the output name, the expected codec, and whether the bit rate
        // stays above 50 kbps (copied) instead of near 32 kbps (encoded).
        Object[][] cases = {{aacVideo, "copy.aac", "aac", true}, {mp3Video, "cut.aac", "aac", false},
                {aacVideo, "cut.mp3", "mp3", false}};
        for (Object[] c : cases) {
            // All three cases use 32 kbps and the span from 1 s to 3.5 s, so every output should
            // last 3.5 - 1 = 2.5 s.
            ProcessingActivity activity = convert((File) c[0], (String) c[1], "32", 1f, 3.5f);
            waitUntil("the finished screen", () -> finishedScreen(activity));
            String[] audio = probe(new File(AudioFiles.Companion.getConverterDirectory(), (String) c[1]));
            assertEquals(c[1] + "", c[2], audio[0]);
            // The input's AAC stream is about 69 kbps; the cut command encodes at 32 kbps.
            assertEquals(c[1] + " " + audio[1], c[3], Integer.parseInt(audio[1]) > 50000);
            // The copied stream is trimmed too: 2.5 s within 0.1, as for the encoded ones.
            assertEquals(c[1] + "", 2.5, Double.parseDouble(audio[2]), 0.1);
        }
    }
}

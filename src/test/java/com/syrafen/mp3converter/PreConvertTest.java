/*
 * Robolectric tests for the screen that prepares a video-to-audio conversion, built around a
 * 6-second video that setUp creates in Movies. They cover the config dialog, whose name checks and
 * bitrate, format and folder choices are applied to the screen and saved with Hawk so the next
 * screen opens with them; the convert button, which asks before replacing an existing file and
 * then starts ProcessingActivity with the name, bitrate and trim extras; the timeline's thumbnail
 * extraction and right marker; and the resize mode of the video view. setUp resets the static
 * dialog selections and the processing flag so earlier tests leave no trace.
 */
package com.syrafen.mp3converter;

import static com.syrafen.mp3converter.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.orhanobut.hawk.Hawk;
import com.syrafen.mp3converter.view.activity.PreConvertActivity;
import com.syrafen.mp3converter.view.activity.ProcessingActivity;
import com.syrafen.mp3converter.view.customview.VideoTimelineView;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AudioFiles;
import unnamed.BitrateDialog;
import unnamed.ExtensionDialog;

@RunWith(RobolectricTestRunner.class)
public class PreConvertTest {
    private File video;

    @Before
    public void setUp() throws Exception {
        grantStorage();
        ProcessingActivity.Companion.setRunning(false);
        // Index 3 is the bitrate shown as "128 kbps" and extension index 0 gives the ".MP3"
        // default name, as the first test checks.
        BitrateDialog.Factory.setSelectedBitrate(3);
        ExtensionDialog.Factory.setSelectedExtension(0);
        video = makeVideo(new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4"), 6, true);
    }

    private PreConvertActivity open() {
        // Each call builds a fresh screen for the same video, so a second call shows what the
        // first one saved.
        Intent intent = new Intent(app(), PreConvertActivity.class).putExtra("intent_video", video.getPath());
        return Robolectric.buildActivity(PreConvertActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Clicks the view in the dialog and returns the dialog it opens. */
    private static Dialog open(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void configDialogRefusesBadNamesThenAppliesAndSavesTheChoices() throws Exception {
        PreConvertActivity activity = open();
        String dir = AudioFiles.Companion.getConverterDirectory();
        String name = text(activity, R.id.txtNameFile);
        // The default name is "Audio_", eight digits, an underscore, six digits and ".MP3".
        assertTrue(name, name.matches("Audio_\\d{8}_\\d{6}\\.MP3"));
        assertEquals(dir, text(activity, R.id.txtDirectory));
        assertEquals("128 kbps", text(activity, R.id.txtBitrate));

        activity.findViewById(R.id.btnConfigAudio).performClick();
        Dialog config = ShadowDialog.getLatestDialog();
        EditText edit = config.findViewById(R.id.edtNameFile);
        // The edit field holds the name without its extension.
        assertEquals(name.replace(".MP3", ""), edit.getText().toString());
        // Refused in order: empty, special characters (even for an existing file), existing file.
        new File(dir, "a:b.MP3").createNewFile();
        // "a:b.MP3" exists too, so its refusal proves the character check runs before the
        // existing-file check.
        new File(dir, "taken.MP3").createNewFile();
        String[][] refused = {{"", "Please enter a file name"},
                {"a:b", "The file name contains characters that are not allowed"},
                {"taken", "A file with this name already exists"}};
        // Each refused name keeps the dialog open and shows its own warning.
        for (String[] r : refused) {
            edit.setText(r[0]);
            config.findViewById(R.id.btnApplyConfig).performClick();
            assertTrue(config.isShowing());
            assertEquals(r[1], text(config, R.id.txtWarningConfig));
        }

        // Child 6 of the bitrate list is "320 kbps", and picking it closes that dialog at once.
        Dialog bitrates = open(config, R.id.txtBitrate);
        ((ViewGroup) bitrates.findViewById(R.id.containerBitrate)).getChildAt(6).performClick();
        assertFalse(bitrates.isShowing());
        assertEquals("320 kbps", text(config, R.id.txtBitrate));
        // The format dialog reuses the containerBitrate id; child 3 there is "WAV".
        Dialog formats = open(config, R.id.txtExtension);
        ((ViewGroup) formats.findViewById(R.id.containerBitrate)).getChildAt(3).performClick();
        assertEquals("WAV", text(config, R.id.txtExtension));

        File songs = new File(dir, "Songs");
        songs.mkdirs();
        Dialog picker = open(config, R.id.txtDirectory);
        assertEquals(dir, text(picker, R.id.txtPickerPath));
        ListView folders = picker.findViewById(R.id.lvPickerFolders);
        // The new Songs folder is item 1 of the picker list, and clicking it moves the picker into
        // that folder.
        assertEquals("Songs", folders.getAdapter().getItem(1));
        folders.performItemClick(null, 1, 1);
        assertEquals(songs.getPath(), text(picker, R.id.txtPickerPath));
        picker.findViewById(R.id.btnPickerSelect).performClick();
        assertEquals(songs.getPath(), text(config, R.id.txtDirectory));

        edit.setText("song");
        config.findViewById(R.id.btnApplyConfig).performClick();
        assertFalse(config.isShowing());
        assertEquals("song.WAV", text(activity, R.id.txtNameFile));
        assertEquals(songs.getPath(), text(activity, R.id.txtDirectory));
        assertEquals("320 kbps", text(activity, R.id.txtBitrate));
        // Hawk stores the chosen indices (6 for 320 kbps, 3 for WAV) and the folder path, and the
        // next screen reads them back.
        assertEquals(6, (int) Hawk.get("quality_default"));
        assertEquals(3, (int) Hawk.get("extension_default"));
        assertEquals(songs.getPath(), Hawk.get("location_default"));

        PreConvertActivity next = open();
        assertTrue(text(next, R.id.txtNameFile).endsWith(".WAV"));
        assertEquals(songs.getPath(), text(next, R.id.txtDirectory));
        assertEquals("320 kbps", text(next, R.id.txtBitrate));
    }

    @Test
    public void convertAsksBeforeReplacingThenOpensProcessingWithTheTrimInSeconds() throws Exception {
        PreConvertActivity activity = open();
        VideoTimelineView timeline = activity.findViewById(R.id.videoTimeLine);
        // Waiting for the 6000 ms length makes sure the timeline has loaded the video before the
        // trim is read.
        waitUntil("the video length", () -> timeline.getVideoLength() == 6000);
        Thread.sleep(100);
        File existing = new File(text(activity, R.id.txtDirectory), text(activity, R.id.txtNameFile));
        assertTrue(existing.createNewFile());

        activity.findViewById(R.id.btnConvert).performClick();
        // Nothing starts while the replace question is open; only the OK below deletes the file
        // and starts processing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Delete", text(ask, R.id.txtTitle));
        ask.findViewById(R.id.btnOk).performClick();
        assertFalse(existing.exists());

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProcessingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(video.getPath(), started.getStringExtra("intent_video_convert"));
        // The name extra carries the extension in lower case, so "X.MP3" is passed as "X.mp3".
        assertEquals(existing.getName().replace(".MP3", ".mp3"), started.getStringExtra("intent_name_audio"));
        assertEquals("128", started.getStringExtra("intent_bitrate"));
        // With the markers untouched, the trim spans the whole video, from 0 s to 6 s.
        assertEquals(0f, started.getFloatExtra("time_start", -1), 0);
        assertEquals(6f, started.getFloatExtra("time_end", -1), 0);
    }

    /** A redraw of the view, as the phone's screen does (Robolectric draws nothing itself). */
    private static void draw(View view) {
        // Draws into a bitmap of the view's own size, so the view's drawing code, including any
        // thumbnail loading it starts, runs as it would on screen.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void touch(View marker, int action, float x) {
        long t = SystemClock.uptimeMillis();
        // Each event has the same down and event time t and a fixed y of 10 px; only x and the
        // action vary.
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 10, 0));
    }

    /** Robolectric's frames, counted. */
    @Implements(MediaMetadataRetriever.class)
    public static class CountedFrames extends ShadowMediaMetadataRetriever {
        /**
         * A static counter shared by every shadow instance, so it counts frame requests from any
         * retriever the screen creates.
         */
        static final AtomicInteger taken = new AtomicInteger();

        @Implementation
        @Override
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            taken.incrementAndGet();
            return super.getFrameAtTime(timeUs, option);
        }
    }

    @Test
    @Config(shadows = CountedFrames.class)
    public void theTimelineShowsEachThumbnailOnceAndTheRightMarkerSetsTheEnd() throws Exception {
        // The 260 x 76 px strip holds three thumbnails, one per 2 s of the video.
        for (int i = 0; i < 3; i++) {
            // Frames are registered at 0, 2 and 4 s (times in microseconds, 2,000,000 per step) as
            // 160 x 120 bitmaps.
            ShadowMediaMetadataRetriever.addFrame(video.getPath(), i * 2000000L, Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
        }
        PreConvertActivity activity = open();
        VideoTimelineView timeline = activity.findViewById(R.id.videoTimeLine);
        waitUntil("the video length", () -> timeline.getVideoLength() == 6000);
        // Redraws before the first thumbnail arrives start no second extraction.
        for (int i = 0; i < 3; i++) draw(timeline);
        List<?> thumbnails = ReflectionHelpers.getField(timeline, "thumbnails");
        waitUntil("the thumbnails", () -> thumbnails.size() >= 3);
        // The pause and the final wait give any duplicate extraction time to add thumbnails or
        // frames before both counts are checked.
        Thread.sleep(300);
        waitUntil("the other extractions", () -> true);
        assertEquals(3, thumbnails.size());
        // Three frame requests for three thumbnails shows that the three redraws started no repeat
        // extraction.
        assertEquals(3, CountedFrames.taken.get());

        // The right marker follows the finger at once and sets the end where it is let go.
        View right = activity.findViewById(R.id.btnMakerRight);
        touch(right, MotionEvent.ACTION_DOWN, 290);
        touch(right, MotionEvent.ACTION_MOVE, 290);
        // The marker's left margin is updated during the move itself, before the finger is lifted.
        assertEquals(270, ((FrameLayout.LayoutParams) right.getLayoutParams()).leftMargin);
        touch(right, MotionEvent.ACTION_UP, 290);
        activity.findViewById(R.id.btnConvert).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // 270 px less one and a half marker widths is 240 px of the 260 px strip: 5.54 s.
        assertEquals(240 * 6f / 260, started.getFloatExtra("time_end", -1), 0.001);
    }

    /** A 4:3 video in a view of about 16:10 keeps the view's height, with bars at the sides. */
    @Test
    @Config(qualifiers = "w640dp-h760dp")
    public void aVideoNarrowerThanTheViewKeepsTheViewsHeight() throws Exception {
        PreConvertActivity activity = open();
        PlayerView view = activity.findViewById(R.id.simpleExoPlayerView);
        // The w640dp-h760dp screen gives the view a width-to-height ratio near 1.65, wider than a
        // 4:3 video's 1.33.
        assertEquals(1.65, view.getWidth() / (double) view.getHeight(), 0.05);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT, view.getResizeMode());
    }
}

/*
 * Robolectric tests for the screen that lists the app's own audio files: each test creates real
 * audio files with addAudio, which also appends a row with the file's path and duration in
 * milliseconds to MediaStoreProvider.audios, then builds MyAudioActivity and polls with waitUntil
 * until the asynchronously loaded rows appear. Rows are located only by the duration text they
 * show, so every file in a test is given a different length. The helpers drive the screen as a
 * user would: clicking a row's play button, picking a row menu item in the popup window,
 * confirming the delete dialog, or dragging across a row. setUp brings the shared provider,
 * storage, file provider, settings permission and companion-object statics to a known state before
 * every test.
 */
package com.syrafen.mp3converter;

import static com.syrafen.mp3converter.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.skydoves.powermenu.PowerMenuItem;
import com.syrafen.mp3converter.view.activity.MyAudioActivity;
import com.syrafen.mp3converter.view.activity.PlayAudioActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AudioFiles;
import unnamed.EventBusHolder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ShadowScanner.class)
public class MyAudioTest {

    @Before
    public void setUp() {
        MediaStoreProvider.register();
        grantStorage();
        resetFileProvider();
        // Modify system settings allowed for the app, as the system page does (for the ringtone).
        setWriteSettingsMode(AppOpsManager.MODE_ALLOWED);
        // The companion fields are static, so they are set to a known value here and no test
        // depends on what a previous one left behind.
        MyAudioActivity.Companion.setPlayingPath("");
        PlayAudioActivity.Companion.setActive(false);
    }

    @Test
    public void listsPlaysAndActsOnTheAppsAudioFiles() throws Exception {
        File dir = new File(AudioFiles.Companion.getConverterDirectory());
        File song = addAudio(new File(dir, "song.mp3"), 2);
        File clip = addAudio(new File(dir, "cut/clip.m4a"), 3);
        addAudio(new File(Environment.getExternalStorageDirectory(), "Music/other.mp3"), 4);
        MediaFormat format = MediaFormat.createAudioFormat("audio/mpeg", 44100, 1);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        // Only song.mp3 gets an extractor track, so only its Info dialog has a format to read: the
        // 44100 sample rate shows as "44100 Hz" and the 128000 bit rate as "128 kbps".
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getPath()), format, new byte[0]);

        MyAudioActivity activity = Robolectric.buildActivity(MyAudioActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rclMyAudio);
        // The two files of the app's folders and the ad slot; the file in Music is not listed.
        waitUntil("the list", () -> list.getAdapter().getItemCount() == 3 && row(list, "00:03") != null);
        // Rows are matched by duration: the 2 s song shows "00:02", the 3 s clip "00:03", and the
        // 4 s file in Music must have no row.
        assertNotNull(row(list, "00:02"));
        assertNull(row(list, "00:04"));

        // Inline play: the player bar slides open and its time and seek bar follow the player.
        row(list, "00:02").findViewById(R.id.btnPlayMyAudio).performClick();
        View bar = activity.findViewById(R.id.rlPlaying);
        SeekBar seekBar = activity.findViewById(R.id.seekBarMyAudio);
        TextView time = activity.findViewById(R.id.txtDuration);
        // The open bar height is 70 dp converted to pixels and rounded, for example 70 px at
        // density 1 or 140 px at density 2.
        int open = Math.round(70 * activity.getResources().getDisplayMetrics().density);
        waitUntil("the player bar", () -> bar.getHeight() == open && time.getText().toString().equals("00:01"));
        // The seek bar's maximum is the song's length in milliseconds (2 s gives 2000), and
        // progress of at least 1000 matches the one second shown.
        assertEquals(2000, seekBar.getMax());
        assertTrue(seekBar.getProgress() >= 1000);

        // The menu: open in player, ringtone, share, info, delete.
        menuItem(list, "00:02", "Open in player");
        // getNextStartedActivity removes the intent it returns, so the later Share check sees only
        // the chooser started after this one.
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayAudioActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(song.getPath(), player.getStringExtra("intent_audio"));

        menuItem(list, "00:02", "Set as ringtone");
        assertEquals("The audio is now your ringtone", ShadowToast.getTextOfLatestToast());
        assertNotNull(Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));

        menuItem(list, "00:02", "Share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The content URI carries the path under external storage after the "external" segment,
        // with the space of the folder name encoded as %20.
        assertEquals(Uri.parse("content://com.syrafen.mp3converter.fileprovider/external/MP3%20Converter/song.mp3"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));

        menuItem(list, "00:02", "Info");
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("audio/mpeg", text(info, R.id.txtAudioCode));
        assertEquals("44100 Hz", text(info, R.id.txtSampleRate));
        assertEquals("128 kbps", text(info, R.id.txtBitrate));
        // The size is the byte count divided by a million and joined as a double, so a 32000-byte
        // file would show "0.032 Mb".
        assertEquals(song.length() / 1e6 + " Mb", text(info, R.id.txtFileSize));
        info.dismiss();

        menuItem(list, "00:02", "Delete");
        confirmDelete();
        // Three items drop to two: the clip and the ad slot remain.
        waitUntil("the list without the song", () -> list.getAdapter().getItemCount() == 2 && row(list, "00:02") == null);
        assertFalse(song.exists());

        // A swipe asks too, and a confirmed delete empties the list.
        swipe(list, row(list, "00:03"));
        waitUntil("the delete dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        confirmDelete();
        waitUntil("the warning", () -> activity.findViewById(R.id.txtWarning).getVisibility() == View.VISIBLE);
        // The count of 0 shows that the ad slot goes too once no file is left.
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(clip.exists());
    }

    @Test
    public void playingAnotherRowReleasesThePlayerAndClosingLeavesNoRowOnTheBus() throws Exception {
        File dir = new File(AudioFiles.Companion.getConverterDirectory());
        addAudio(new File(dir, "song.mp3"), 2);
        addAudio(new File(dir, "clip.mp3"), 3);
        ActivityController<MyAudioActivity> controller = Robolectric.buildActivity(MyAudioActivity.class).setup();
        MyAudioActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.rclMyAudio);
        waitUntil("the list", () -> row(list, "00:02") != null && row(list, "00:03") != null);

        row(list, "00:02").findViewById(R.id.btnPlayMyAudio).performClick();
        // The private player field is read before the second click so the first instance can still
        // be checked after it has been replaced.
        MediaPlayer first = ReflectionHelpers.getField(activity, "mediaPlayer");
        row(list, "00:03").findViewById(R.id.btnPlayMyAudio).performClick();
        // END is the shadow state after release(), so starting another row releases the earlier
        // player rather than leaving it alive.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED,
                shadowOf((MediaPlayer) ReflectionHelpers.getField(activity, "mediaPlayer")).getState());

        // The holder of the first row must be subscribed to the shared bus while the screen is
        // alive; destroying the screen must unsubscribe it, or the static bus would keep a
        // reference to the dead row.
        Object holder = list.getChildViewHolder(row(list, "00:02"));
        assertTrue(EventBusHolder.Companion.getBus().isRegistered(holder));
        controller.pause().stop().destroy();
        assertFalse(EventBusHolder.Companion.getBus().isRegistered(holder));
    }

    /** A MediaStore that answers no cursor. */
    public static class NoCursorStore extends MediaStoreProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Returning null rather than an empty cursor makes every query through this provider
            // take the activity's null-cursor path.
            return null;
        }
    }

    @Test
    public void noCursorShowsTheWarningWithoutAnError() throws Exception {
        // From here on, queries to the MediaStore authority reach NoCursorStore, which answers
        // null.
        Robolectric.setupContentProvider(NoCursorStore.class, MediaStore.AUTHORITY);
        List<Throwable> errors = new ArrayList<>();
        // Errors RxJava cannot deliver go to this handler and are collected, so a swallowed
        // failure in the loading chain becomes visible to the assertion below.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            MyAudioActivity activity = Robolectric.buildActivity(MyAudioActivity.class).setup().get();
            waitUntil("the warning", () -> activity.findViewById(R.id.txtWarning).getVisibility() == View.VISIBLE);
            // The pause lets an error raised after the warning appears still reach the list before
            // it is checked.
            Thread.sleep(200);
            assertEquals(List.of(), errors);
        } finally {
            // Done in finally so the collecting handler does not outlive this test, even when an
            // assertion fails.
            RxJavaPlugins.reset();
        }
    }

    /**
     * Creates a real file of the given length and registers it with the fake store, for example 2
     * s becomes the row {path, "2000"}.
     */
    private static File addAudio(File file, int seconds) throws Exception {
        makeAudio(file, seconds);
        MediaStoreProvider.audios.add(new String[] {file.getPath(), "" + seconds * 1000});
        return file;
    }

    /** The row of the list that shows the duration, or null. */
    private static View row(RecyclerView list, String duration) {
        // Only attached children are searched, so a row scrolled off screen returns null; the
        // first child with a matching duration wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.txtDurationMyAudio);
            if (text != null && text.getText().toString().equals(duration)) return list.getChildAt(i);
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Opens the row's menu and taps the item with the title. */
    private static void menuItem(RecyclerView list, String duration, String title) throws Exception {
        row(list, duration).findViewById(R.id.btnShowMenuMyAudio).performClick();
        // A one-element array lets the lambda passed to waitUntil store the found menu.
        ListView[] menu = new ListView[1];
        waitUntil("the menu", () -> (menu[0] = findMenu()) != null);
        // Items are compared by title; a title that matches none falls through to the
        // AssertionError.
        for (int i = 0; i < menu[0].getCount(); i++) {
            if (((PowerMenuItem) menu[0].getItemAtPosition(i)).getTitle().equals(title)) {
                menu[0].performItemClick(null, i, i);
                // Idling the main looper runs the work the click posted, so toasts, dialogs and
                // started activities exist before the caller checks them.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static ListView findMenu() {
        // The popup menu lives in its own window, so every window's root view is searched, not
        // just the activity's.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            ListView found = findList(root);
            // Only the first ListView under each root is tested for being shown; a hidden one
            // makes the search move on to the next window.
            if (found != null && found.isShown()) return found;
        }
        return null;
    }

    private static ListView findList(View view) {
        // Depth-first search that returns the first ListView found, or null when the tree holds
        // none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void confirmDelete() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is checked by its message before OK is pressed, and the toast after confirms
        // that the delete went through.
        assertEquals("Delete this audio file?", text(dialog, R.id.txtContent));
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
    }

    /** A finger drawn across the row, left to right. */
    private static void swipe(RecyclerView list, View row) {
        // All events share downTime t; the moves follow every 20 ms and the up comes at t + 120,
        // forming one gesture.
        long t = SystemClock.uptimeMillis();
        // The finger stays at the row's vertical centre so the gesture lands on that row and no
        // other.
        float y = row.getTop() + row.getHeight() / 2f;
        // x runs from 10 px to 5 px short of the list's right edge, so the drag spans nearly the
        // full width.
        float[] xs = {10, 40, 80, 160, list.getWidth() - 5};
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
    }
}

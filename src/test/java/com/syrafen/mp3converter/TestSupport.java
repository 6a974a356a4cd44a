package com.syrafen.mp3converter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for the tests: files made with ffmpeg, the phone's MediaStore as a content
 * provider, media metadata and players through Robolectric's shadows, granted permissions, and a
 * media scanner that answers as a phone's does.
 */
public final class TestSupport {

    private TestSupport() {}

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The system's "modify system settings" switch for the app: Robolectric allows every app op
     * until one is set, while a phone starts it at MODE_DEFAULT (the WRITE_SETTINGS permission).
     */
    public static void setWriteSettingsMode(int mode) {
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app().getPackageName(), mode);
    }

    /**
     * FileProvider keeps the roots it first read in a static cache, but each test has its own
     * storage folder: a test that shares a file calls this first.
     */
    public static void resetFileProvider() {
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** Runs ffmpeg with the arguments and fails the test when it fails. */
    public static void ffmpeg(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-hide_banner", "-loglevel", "error", "-y"));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertTrue("ffmpeg failed: " + output, process.waitFor() == 0);
    }

    /** A small video of the given length, with a sine tone as sound or without sound. */
    public static File makeVideo(File file, int seconds, boolean sound) throws Exception {
        file.getParentFile().mkdirs();
        if (sound) {
            ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:d=" + seconds, "-f", "lavfi",
                    "-i", "sine=d=" + seconds, "-shortest", "-c:v", "mpeg4", "-c:a", "aac", file.getPath());
        } else {
            ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:d=" + seconds, "-c:v", "mpeg4", file.getPath());
        }
        long durationMs = seconds * 1000L;
        String path = file.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        if (sound) ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120");
        DataSource uri = DataSource.toDataSource(app(), Uri.fromFile(file));
        ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120");
        return file;
    }

    /** An audio file of the given length in the format its name gives, playable by MediaPlayer. */
    public static File makeAudio(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        ffmpeg("-f", "lavfi", "-i", "sine=d=" + seconds, file.getPath());
        addPlayable(file.getPath(), seconds * 1000);
        return file;
    }

    public static void addPlayable(String path, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** Idles the main thread until the condition holds (work on other threads included), or fails. */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * The phone's MediaStore: rows of videos and of audio files (path, duration in ms); a row of a
     * file that no longer exists goes once the scanner has seen the file.
     */
    public static class MediaStoreProvider extends ContentProvider {
        public static final List<String[]> videos = new ArrayList<>();
        public static final List<String[]> audios = new ArrayList<>();

        public static void register() {
            videos.clear();
            audios.clear();
            Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DURATION});
            for (String[] row : uri.getPath().contains("video") ? videos : audios) {
                cursor.addRow(new Object[] {row[0], new File(row[0]).getName(), row[1]});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            audios.add(new String[] {values.getAsString(MediaStore.MediaColumns.DATA), null});
            return ContentUris.withAppendedId(uri, audios.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** A phone's media scanner: drops the rows of missing files, then calls the listener. */
    @Implements(MediaScannerConnection.class)
    public static class ShadowScanner {
        @Implementation
        public static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                if (!new File(path).exists()) MediaStoreProvider.audios.removeIf(row -> row[0].equals(path));
                if (callback != null) callback.onScanCompleted(path, null);
            }
        }
    }
}

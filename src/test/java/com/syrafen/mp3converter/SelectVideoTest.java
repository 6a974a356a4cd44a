/*
 * Tests SelectVideoActivity against a fake MediaStore. Rows added to MediaStoreProvider.videos
 * become list items that show their durations. Tapping the silent video only shows a toast, while
 * the video with sound opens PreConvertActivity with its path. An empty store shows the warning.
 * setUp registers the provider, which also clears its rows, and grants storage read and write.
 */
package com.syrafen.mp3converter;

import static com.syrafen.mp3converter.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrafen.mp3converter.view.activity.PreConvertActivity;
import com.syrafen.mp3converter.view.activity.SelectVideoActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectVideoTest {

    @Before
    public void setUp() {
        MediaStoreProvider.register();
        grantStorage();
    }

    @Test
    public void listsTheVideosAndOpensOneWithSound() throws Exception {
        File dir = Environment.getExternalStorageDirectory();
        File withSound = makeVideo(new File(dir, "Movies/with_sound.mp4"), 3, true);
        File silent = makeVideo(new File(dir, "Movies/silent.mp4"), 2, false);
        // A row is the path and the duration in ms; the list shows it as mm:ss, so 3000 ms appears
        // as 00:03.
        MediaStoreProvider.videos.add(new String[] {withSound.getPath(), "3000"});
        MediaStoreProvider.videos.add(new String[] {silent.getPath(), "2000"});

        SelectVideoActivity activity = Robolectric.buildActivity(SelectVideoActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rclAllVideo);
        // Two videos and the ad slot after them.
        waitUntil("the list", () -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.txtWarning).getVisibility());

        View silentRow = list.getChildAt(0);
        View soundRow = list.getChildAt(1);
        // Row order is not assumed: if the first row shows 00:03, the two are swapped.
        if (((TextView) silentRow.findViewById(R.id.txtDurationVideo)).getText().equals("00:03")) {
            View row = silentRow; silentRow = soundRow; soundRow = row;
        }
        assertEquals("00:02", ((TextView) silentRow.findViewById(R.id.txtDurationVideo)).getText().toString());
        silentRow.performClick();
        // The silent video was made without HAS_AUDIO metadata, and choosing it only shows a
        // toast.
        assertEquals("No audio", ShadowToast.getTextOfLatestToast());

        soundRow.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreConvertActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(withSound.getPath(), started.getStringExtra("intent_video"));
    }

    @Test
    public void anEmptyStoreShowsTheWarning() throws Exception {
        SelectVideoActivity activity = Robolectric.buildActivity(SelectVideoActivity.class).setup().get();
        // register() cleared the lists and nothing was added, so every query returns an empty
        // cursor.
        waitUntil("the warning", () -> activity.findViewById(R.id.txtWarning).getVisibility() == View.VISIBLE);
    }
}

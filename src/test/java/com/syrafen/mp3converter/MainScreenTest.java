/*
 * Robolectric tests of the main screen: the buttons that open other screens, the storage
 * permission round behind two of them, the button for a separate cutter app, and the back-press
 * rate dialog. open builds MainActivity through setup. clickAndGetStarted clicks a view and reads
 * the next started intent. askAndAnswer drives a whole permission round through the app's
 * PermissionDialog and onRequestPermissionsResult. Permissions, installed packages, toasts and
 * dialogs all come from Robolectric's shadows, which is why askAndAnswer grants before it answers.
 */
package com.syrafen.mp3converter;

import static com.syrafen.mp3converter.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.RatingBar;

import com.syrafen.mp3converter.view.activity.MainActivity;
import com.syrafen.mp3converter.view.activity.MyAudioActivity;
import com.syrafen.mp3converter.view.activity.SelectVideoActivity;
import com.syrafen.mp3converter.view.activity.SettingActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.PermissionDialog;
import unnamed.RateDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Package name of the separate cutter app that btnGotoCutAudio looks for.
     */
    private static final String CUTTER = "com.mp3cutter.makeringtones";

    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String clickAndGetStarted(MainActivity main, int id) {
        main.findViewById(id).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // Explicit intents give the class name. View intents, such as store links, have no
        // component, so their data URI is returned instead. If the click started nothing, started
        // is null and this fails.
        return started.getComponent() != null ? started.getComponent().getClassName() : started.getDataString();
    }

    @Test
    public void buttonsOpenTheirScreensWithStorageGranted() {
        // With storage granted first, the buttons open their screens without any dialog.
        grantStorage();
        MainActivity main = open();
        assertEquals(SelectVideoActivity.class.getName(), clickAndGetStarted(main, R.id.btnSelectVideo));
        assertEquals(MyAudioActivity.class.getName(), clickAndGetStarted(main, R.id.btnMyAudio));
        assertEquals(SettingActivity.class.getName(), clickAndGetStarted(main, R.id.btnSetting));
        // While the cutter is not installed, the button opens its store page.
        assertEquals("https://play.google.com/store/apps/details?id=" + CUTTER,
                clickAndGetStarted(main, R.id.btnGotoCutAudio));

        // With the cutter installed, its launcher activity opens.
        PackageInfo cutter = new PackageInfo();
        cutter.packageName = CUTTER;
        ComponentName launcher = new ComponentName(CUTTER, CUTTER + ".MainActivity");
        shadowOf(main.getPackageManager()).installPackage(cutter);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The package manager only finds a launcher activity for the package through a MAIN plus
        // LAUNCHER filter, so the filter has to be registered as well.
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // Once installed, the same click opens the cutter's launcher activity instead of the
        // store.
        assertEquals(launcher.getClassName(), clickAndGetStarted(main, R.id.btnGotoCutAudio));
    }

    /** Clicks the button, allows in the app's dialog and answers the system's request. */
    private static ShadowActivity.PermissionsRequest askAndAnswer(MainActivity main, int button, int result) {
        main.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The app's own dialog appears before the system is asked.
        assertTrue(dialog instanceof PermissionDialog && dialog.isShowing());
        dialog.findViewById(R.id.btnAllow).performClick();
        // The request leaves a started intent behind, so it is cleared here; later reads then see
        // only what the app starts after the answer.
        shadowOf(main).clearNextStartedActivities(); // the system's permission request
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(WRITE, request.requestedPermissions[0]);
        // The grant is set before the answer is delivered, so a permission check in the callback
        // sees it.
        if (result == PackageManager.PERMISSION_GRANTED) grantStorage();
        // The answer is delivered with the request's own code and permissions, just as the system
        // would return them.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
        return request;
    }

    @Test
    public void withoutStorageTheDialogAsksAndAGrantOpensTheScreen() {
        MainActivity main = open();
        // Select video asks under request code 51, and once granted it goes on to the video list.
        assertEquals(51, askAndAnswer(main, R.id.btnSelectVideo, PackageManager.PERMISSION_GRANTED).requestCode);
        assertEquals(SelectVideoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Storage is taken away again, so the second button also has to ask.
        shadowOf(main.getApplication()).denyPermissions(WRITE);
        // My audio asks under request code 52.
        assertEquals(52, askAndAnswer(main, R.id.btnMyAudio, PackageManager.PERMISSION_GRANTED).requestCode);
        assertEquals(MyAudioActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDenialGivesTheToastOrTheGoToSettingsDialog() {
        MainActivity main = open();
        // With the rationale flag true, the user can still be asked again, and a denial only gives
        // a toast.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        askAndAnswer(main, R.id.btnSelectVideo, PackageManager.PERMISSION_DENIED);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        // A denial opens nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Denied for good: the dialog leads to the app's page in the system settings.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, false);
        askAndAnswer(main, R.id.btnMyAudio, PackageManager.PERMISSION_DENIED);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionDialog && dialog.isShowing());
        // Here Allow leads to this app's details page in the system settings and dismisses the
        // dialog.
        dialog.findViewById(R.id.btnAllow).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backShowsTheRateDialogUntilRatedThenNeedsASecondPress() {
        MainActivity main = open();
        // The first back press before any rating shows the rate dialog and keeps the activity
        // open.
        main.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateDialog && rate.isShowing());
        assertFalse(main.isFinishing());
        ((RatingBar) rate.findViewById(R.id.rtRate)).setRating(5);
        // Submitting five stars sends the user to this app's store page.
        rate.findViewById(R.id.btnSubmitRate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());

        // In a new activity, after rating, back no longer shows the dialog and gives the
        // press-again toast instead.
        main = open();
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // After 2100 ms the press-again window has passed, so the next press counts as a first
        // press again: a second toast, and no finish.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        // A press right after that toast finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // No dialog was shown in the second activity, so the latest one is still the rate dialog
        // from the first.
        assertTrue(ShadowDialog.getLatestDialog() == rate);
    }
}

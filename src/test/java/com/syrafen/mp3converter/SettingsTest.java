/*
 * Tests the settings screen's buttons under Robolectric: the policy and share intents, the about,
 * feedback and rate dialogs, and how a rating is remembered for MainActivity's back press. A fresh
 * SettingActivity is built before each test. started() takes the next recorded intent, and click()
 * presses a button and returns the newest dialog, failing unless that dialog is of the expected
 * class and showing.
 */
package com.syrafen.mp3converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syrafen.mp3converter.view.activity.MainActivity;
import com.syrafen.mp3converter.view.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AboutDialog;
import unnamed.FeedbackDialog;
import unnamed.RateDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The store page used by share, check update and a high rating.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.syrafen.mp3converter";
    private SettingActivity settings;

    @Before
    public void setUp() {
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private Intent started() {
        // Each call removes the intent it returns; null means nothing was started since the last
        // call.
        return shadowOf(settings).getNextStartedActivity();
    }

    private <T extends Dialog> T click(int id, Class<T> type) {
        settings.findViewById(id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The newest dialog must be both of the expected class and on screen, so an earlier closed
        // dialog cannot pass.
        assertTrue(type.isInstance(dialog) && dialog.isShowing());
        return type.cast(dialog);
    }

    @Test
    public void policyShareAndAbout() {
        settings.findViewById(R.id.btnPolicySetting).performClick();
        assertEquals(settings.getString(R.string.policy_url), started().getDataString());

        settings.findViewById(R.id.btnShareSetting).performClick();
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text travels inside the chooser's EXTRA_INTENT, not on the chooser itself.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(STORE, share.getStringExtra(Intent.EXTRA_TEXT));

        AboutDialog about = click(R.id.btnAbout, AboutDialog.class);
        assertEquals("App Version: 1.0", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
        about.findViewById(R.id.btnCheckUpdate).performClick();
        assertEquals(STORE, started().getDataString());
        // After opening the store, check update also closes the about dialog.
        assertFalse(about.isShowing());
    }

    @Test
    public void feedbackIgnoresAnEmptyTextAndMailsAText() {
        FeedbackDialog feedback = click(R.id.btnFeedBack, FeedbackDialog.class);
        feedback.findViewById(R.id.btnSubmitFeedback).performClick();
        // An empty message starts nothing and leaves the dialog open.
        assertNull(started());
        assertTrue(feedback.isShowing());

        ((EditText) feedback.findViewById(R.id.edtContentFeedBack)).setText("Great app");
        feedback.findViewById(R.id.btnSubmitFeedback).performClick();
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto address comes from the feedback_email string resource.
        assertEquals("mailto:" + settings.getString(R.string.feedback_email), mail.getDataString());
        assertEquals("Great app", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isShowing());
    }

    @Test
    public void aLowRatingOpensFeedbackAndAHighOneTheStoreOnce() throws Exception {
        RateDialog rate = click(R.id.btnRate, RateDialog.class);
        ((RatingBar) rate.findViewById(R.id.rtRate)).setRating(3);
        // A rating of 3 leads to the feedback dialog, whose mail subject then ends in "(3)".
        rate.findViewById(R.id.btnSubmitRate).performClick();
        // The close is waited for, not asserted at once, and the feedback dialog is read as the
        // newest dialog only after it.
        TestSupport.waitUntil("the rate dialog to close", () -> !rate.isShowing());
        FeedbackDialog feedback = (FeedbackDialog) ShadowDialog.getLatestDialog();
        assertTrue(feedback.isShowing());
        ((EditText) feedback.findViewById(R.id.edtContentFeedBack)).setText("Too slow");
        feedback.findViewById(R.id.btnSubmitFeedback).performClick();
        assertEquals("MP3 Converter feedback (3)", started().getStringExtra(Intent.EXTRA_SUBJECT));

        RateDialog again = click(R.id.btnRate, RateDialog.class);
        ((RatingBar) again.findViewById(R.id.rtRate)).setRating(4);
        // A rating of 4 goes straight to the store page.
        again.findViewById(R.id.btnSubmitRate).performClick();
        assertEquals(STORE, started().getDataString());
        assertFalse(again.isShowing());

        // Remembered: the main screen's back press no longer asks for a rating.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Built after the high rating, so its back press only shows the exit toast.
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // No new dialog appeared: the newest is still the closed rate dialog.
        assertTrue(ShadowDialog.getLatestDialog() == again);
    }
}

/*
 * Launches the app twice through LaunchApp. On the first launch, a finishing StartActivity hands
 * over to SplashActivity, which offers Start and Privacy policy buttons. Privacy policy opens the
 * policy URL, and Start opens MainActivity and closes the splash. After that, a later launch
 * reaches MainActivity as its third activity.
 */
package com.syrafen.mp3converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.syrafen.mp3converter.view.activity.MainActivity;
import com.syrafen.mp3converter.view.activity.SplashActivity;
import com.syrafen.mp3converter.view.activity.StartActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchShowsStartWhichIsRemembered() throws Exception {
        List<Activity> first = LaunchApp.launch();
        // Two activities on the first launch: StartActivity, already finishing, then the splash
        // screen.
        assertEquals(2, first.size());
        assertTrue(first.get(0) instanceof StartActivity && first.get(0).isFinishing());
        Activity splash = first.get(1);
        assertTrue(splash instanceof SplashActivity);
        assertEquals(List.of("Start", "Privacy policy"), LaunchApp.texts(splash));

        splash.findViewById(R.id.btnPolicy).performClick();
        Intent policy = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(splash.getString(R.string.policy_url), policy.getDataString());

        splash.findViewById(R.id.btnStart).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Start opens MainActivity and closes the splash screen.
        assertTrue(splash.isFinishing());

        List<Activity> next = LaunchApp.launch();
        // The second launch goes through three activities: the one at index 1 finishes and index 2
        // is MainActivity.
        assertEquals(3, next.size());
        assertTrue(next.get(1).isFinishing());
        assertTrue(next.get(2) instanceof MainActivity);
    }
}

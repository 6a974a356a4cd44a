/*
 * Starts the ad screen with an ad key under the extra key_ads and checks that it is finishing
 * right after setup, since no ad is there to show.
 */
package com.syrafen.mp3converter;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.syrafen.mp3converter.view.activity.AdsCommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsScreenTest {

    @Test
    public void closesItselfWhenNoAdIsAvailable() {
        Intent intent = new Intent(TestSupport.app(), AdsCommonActivity.class).putExtra("key_ads", "v2_it_start");
        assertTrue(Robolectric.buildActivity(AdsCommonActivity.class, intent).setup().get().isFinishing());
    }
}

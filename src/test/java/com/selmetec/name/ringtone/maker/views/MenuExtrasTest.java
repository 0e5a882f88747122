/*
 * Checks the main menu's side actions one after another on a single menu screen: share, rate,
 * privacy policy and the back-press exit prompt. After each tap the test reads the intent the menu
 * started. Where that intent opens another screen of the app, the test builds that screen from it
 * by hand, because Robolectric records started activities without launching them.
 */
package com.selmetec.name.ringtone.maker.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.selmetec.name.ringtone.maker.R;
import com.selmetec.name.ringtone.maker.helpers.AdsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuExtrasTest {
    private ActivityMenu menu;

    @Before
    public void setUp() {
        // Set before the menu is built, so the menu starts with a loader made from the test
        // application.
        AdsManager.adLoader = new AdsManager.AdLoader(RuntimeEnvironment.getApplication());
        menu = Robolectric.buildActivity(ActivityMenu.class).setup().get();
    }

    @Test
    public void shareRatePrivacyAndExit() {
        menu.findViewById(R.id.img_share).performClick();
        Intent share = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=com.selmetec.name.ringtone.maker"));

        menu.findViewById(R.id.img_rate).performClick();
        Intent rate = shadowOf(menu).getNextStartedActivity();
        // The rating screen is built from the exact intent the menu started, so it gets the same
        // extras it would get on a device.
        ActivityAskRating rating = Robolectric.buildActivity(ActivityAskRating.class, rate).setup().get();
        rating.findViewById(R.id.btn_rate_now).performClick();
        assertEquals(Uri.parse("market://details?id=com.selmetec.name.ringtone.maker"),
                shadowOf(rating).getNextStartedActivity().getData());

        menu.findViewById(R.id.img_privacy_policy).performClick();
        assertEquals(Uri.parse(AdsManager.privacyPolicyUrl), shadowOf(menu).getNextStartedActivity().getData());

        // Back on the menu does not finish it here; it starts the exit screen, which the next
        // assertion checks.
        menu.onBackPressed();
        Intent exitIntent = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivityExit.class.getName(), exitIntent.getComponent().getClassName());
        ActivityExit exitNo = Robolectric.buildActivity(ActivityExit.class, exitIntent).setup().get();
        exitNo.findViewById(R.id.iv_no).performClick();
        assertTrue(exitNo.isFinishing());
        // A second exit screen is built from the same intent for the yes path, because the first
        // one is already finishing after no.
        ActivityExit exitYes = Robolectric.buildActivity(ActivityExit.class, exitIntent).setup().get();
        exitYes.findViewById(R.id.iv_yes).performClick();
        assertTrue(exitYes.isFinishing());
    }
}

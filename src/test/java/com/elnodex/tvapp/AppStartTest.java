/*
 * Starts the splash without a stub server and without calling agreePrivacy. Checks that the splash
 * finishes after following to MainActivity, and that the latest dialog is a showing PrivacyDialog.
 */
package com.elnodex.tvapp;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.elnodex.tvapp.view.PrivacyDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AppStartTest extends TvTest {

    @Test
    public void splashWithoutServerGoesHomeAndAsksForConsent() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        follow(MainActivity.class);
        assertTrue(splash.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog);
        assertTrue(dialog.isShowing());
    }
}

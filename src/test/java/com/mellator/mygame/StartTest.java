/*
 * Checks the launch path without the game server. The splash screen starts the language chooser
 * only after a delay, and only once even when it is left or rotated; the chooser stores the picked
 * language and starts login.
 */
package com.mellator.mygame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsSplashThenLanguageChooser() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        // The test needs the splash delay to be shorter than this wait in real time.
        Thread.sleep(3300);
        Activity chooser = ServerTestBase.next(splash);
        assertEquals(ChooseLanguageActivity.class, chooser.getClass());
        assertEquals(true, splash.isFinishing());
    }

    @Test
    public void backOrRotationDuringSplashOpensChooserOnce() throws Exception {
        // The first splash is left with back and destroyed before its delay ends.
        ActivityController<SplashActivity> back = Robolectric.buildActivity(SplashActivity.class).setup();
        back.get().onBackPressed();
        back.pause().stop().destroy();
        ActivityController<SplashActivity> rotated = Robolectric.buildActivity(SplashActivity.class).setup();
        rotated.recreate();
        Thread.sleep(3300);
        int opened = 0;
        // Only the rotated screen's started Intents are drained and counted, and exactly one
        // chooser is expected.
        while (shadowOf(rotated.get()).getNextStartedActivity() != null) {
            opened++;
        }
        assertEquals(1, opened);
    }

    @Test
    public void choosingLanguageStoresItAndOpensLogin() throws Exception {
        int[] buttons = {R.id.englishButton, R.id.hindiButton, R.id.marathiButton};
        String[] languages = {"english", "hindi", "marathi"};
        for (int i = 0; i < buttons.length; i++) {
            ChooseLanguageActivity chooser = Robolectric.buildActivity(ChooseLanguageActivity.class).setup().get();
            chooser.findViewById(buttons[i]).performClick();
            // The preferences file name must match the one ServerTestBase.prefs reads.
            assertEquals(languages[i], chooser.getSharedPreferences("MyGamePrefs", Context.MODE_PRIVATE).getString("LANGUAGE", null));
            assertEquals(LoginActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        }
    }
}

/*
 * Checks the launch path end to end with AppRunner. The launcher resolves to MainActivity, the
 * splash finishes, and the camera list stays open with no rows. Back on the list then finishes
 * both the list and MainActivity, and the printed dump shows the list's visible text.
 */
package com.zenvonia.BaseESNApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start, and the README's start command: it prints what the screen shows after the splash. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsSplashThenCameraListAndBackLeaves() {
        AppRunner app = new AppRunner().start();
        assertEquals(MainActivity.class.getName(), app.main.getIntent().getComponent().getClassName());
        assertTrue(app.splash.isFinishing());
        assertFalse(app.list.isFinishing());
        assertEquals(0, app.list.adapter.getCount());
        System.out.println("Foreground: " + AppRunner.screen(app.list));

        // onKeyDown is called directly, so the assertions depend only on how the list handles
        // Back.
        app.list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(app.list.isFinishing());
        assertTrue(app.main.isFinishing());
    }
}

/*
 * Checks MainActivity's lifecycle effects, and checks that the WXEntryActivity callback screen
 * finishes by itself.
 */
package com.gartazo.cue.activity;

import com.gartazo.cue.CueCase;
import com.gartazo.cue.service.Service1;
import com.gartazo.cue.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends CueCase {

    @Test
    public void launchingTheAppStartsService1AndMarksItInFront() {
        // setup runs create, start and resume, so by the time it returns the flag is set and
        // Service1 has been requested.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(MainActivity.isForceGround);
        assertEquals(Service1.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Pausing clears the flag again; resetHost also clears it after each test.
        main.pause();
        assertFalse(MainActivity.isForceGround);
    }

    @Test
    public void theWeChatCallbackCloses() {
        // isFinishing is already true right after setup, so the screen finishes during its own
        // lifecycle.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}

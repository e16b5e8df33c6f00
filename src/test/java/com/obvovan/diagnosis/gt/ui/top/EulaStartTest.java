/*
 * Covers the first start without the shared rule, so the EULA is not accepted in advance; @Before
 * supplies mounted storage and granted storage permissions so the splash passes its checks. Each
 * test takes the EULA intent from the application's queue, drives EulaActivity, and returns its
 * result code to the splash with receiveResult, as the framework would. Declining finishes the
 * splash and starts nothing. Accepting starts TopActivity, and a later launch goes there without
 * the EULA.
 */
package com.obvovan.diagnosis.gt.ui.top;

import static com.obvovan.diagnosis.gt.StandIns.launch;
import static com.obvovan.diagnosis.gt.StandIns.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ScrollView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.TheApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Issue 12: the start shows the EULA until the user accepts it. The host's part of the start
 * (storage, permission) is set up here, not by the shared rule, which accepts the EULA itself.
 * The splash screen calls no server.
 */
@RunWith(RobolectricTestRunner.class)
public class EulaStartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Without both permissions the splash would ask for them instead of reaching the EULA.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void firstStartShowsTheEulaAndDecliningEndsTheApp() {
        Activity splash = launch();
        Intent eula = shadowOf(app).getNextStartedActivity();
        assertEquals(EulaActivity.class.getName(), eula.getComponent().getClassName());

        Activity eulaScreen = Robolectric.buildActivity(EulaActivity.class, eula).setup().get();
        eulaScreen.findViewById(R.id.btn_eula_no).performClick();
        assertTrue(eulaScreen.isFinishing());

        // Hands the EULA's result code back to the splash.
        shadowOf(splash).receiveResult(eula, shadowOf(eulaScreen).getResultCode(), null);
        assertTrue(splash.isFinishing());
        assertFalse(((TheApp) app).isEulaAgreed());
        // Declining must leave nothing queued after the EULA intent.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void acceptingGoesOnToTheTopScreenAndTheNextStartSkipsTheEula() throws Exception {
        Activity splash = launch();
        Intent eula = shadowOf(app).getNextStartedActivity();
        Activity eulaScreen = Robolectric.buildActivity(EulaActivity.class, eula).setup().get();
        View accept = eulaScreen.findViewById(R.id.btn_eula_yes);
        // Accept stays disabled until the text has been scrolled to its end.
        assertFalse(accept.isEnabled());

        ScrollView text = eulaScreen.findViewById(R.id.eula_scrollview);
        // Scrolling by the height of the scroll view's child reaches the bottom.
        text.scrollTo(0, text.getChildAt(0).getHeight());
        assertTrue(accept.isEnabled());
        accept.performClick();
        assertTrue(eulaScreen.isFinishing());

        shadowOf(splash).receiveResult(eula, shadowOf(eulaScreen).getResultCode(), null);
        assertTopStarted();

        // The acceptance persists, so a second launch goes straight to the top screen.
        launch();
        assertTopStarted();
    }

    private void assertTopStarted() throws InterruptedException {
        Intent next = nextStarted(0);
        assertEquals(TopActivity.class.getName(), next.getComponent().getClassName());
        // AppStart true marks a top screen started by the splash.
        assertTrue(next.getBooleanExtra("AppStart", false));
    }
}

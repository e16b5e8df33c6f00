package com.obvovan.diagnosis.gt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TheAppTest {

    @Test
    public void eulaAgreementIsKeptForTheCurrentVersion() {
        TheApp app = (TheApp) RuntimeEnvironment.getApplication();
        assertFalse(app.isEulaAgreed());
        app.setEulaAgreed(true);
        assertTrue(app.isEulaAgreed());
    }
}

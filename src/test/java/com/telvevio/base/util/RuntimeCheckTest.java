/*
 * Checks that RuntimeCheck classifies the process from its name. The bare package name counts as
 * the UI process, and the ":service" and ":innerpush" suffixes as the other two kinds. Each
 * setProcessName is followed by init before the checks.
 */
package com.telvevio.base.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RuntimeCheckTest {
    @Test
    public void tellsProcessesApartByName() {
        Application app = RuntimeEnvironment.getApplication();
        RuntimeCheck.init(app);
        assertTrue(RuntimeCheck.IsUIProcess());
        shadowOf(app).setProcessName(app.getPackageName() + ":service");
        RuntimeCheck.init(app);
        assertTrue(RuntimeCheck.IsServiceProcess());
        assertFalse(RuntimeCheck.IsUIProcess());
        shadowOf(app).setProcessName(app.getPackageName() + ":innerpush");
        RuntimeCheck.init(app);
        assertTrue(RuntimeCheck.IsInnerPushProcess());
        // Restores the plain package name and runs init again, leaving RuntimeCheck in its
        // UI-process state.
        shadowOf(app).setProcessName(app.getPackageName());
        RuntimeCheck.init(app);
    }
}

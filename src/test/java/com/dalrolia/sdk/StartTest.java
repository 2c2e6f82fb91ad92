/*
 * Checks with Robolectric that starting the game activity through Harness.start sends exactly one
 * Unity message: OnInitSuccess to GameObject's OnMsg method.
 */
package com.dalrolia.sdk;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startAndBindSendsOnInitSuccessOnce() {
        Harness.start();
        assertEquals(Collections.singletonList("GameObject.OnMsg:OnInitSuccess;"), Harness.unity());
    }
}

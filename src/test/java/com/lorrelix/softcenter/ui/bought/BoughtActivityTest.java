package com.lorrelix.softcenter.ui.bought;

import android.content.Intent;

import com.lorrelix.softcenter.base.BaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lorrelix.softcenter.Ui2Screens.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** S20: the bought-apps screen asks a signed-out user to log in, and not a signed-in one. */
@RunWith(RobolectricTestRunner.class)
public class BoughtActivityTest {

    @Test
    public void loginGate() throws Exception {
        servers();
        Intent intent = new Intent(BaseApp.sContext, BoughtActivity.class);
        logout();
        launched(open(intent));
        assertTrue(loginShown(open(intent)));
        login(true);
        assertFalse(loginShown(open(intent)));
    }
}

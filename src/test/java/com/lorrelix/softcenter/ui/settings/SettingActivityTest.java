/*
 * Toggles each of the four switches on the settings screen and checks that the Settings singleton
 * reports the flipped value at once. It then checks that a newly opened screen shows the stored
 * auto-install value.
 */
package com.lorrelix.softcenter.ui.settings;

import android.content.Intent;
import android.widget.Switch;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.manager.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lorrelix.softcenter.Ui2Screens.open;
import static org.junit.Assert.assertEquals;

/** S18: each switch of the settings screen is stored and shown again. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void switchesAreStored() throws Exception {
        Intent intent = new Intent(BaseApp.sContext, SettingActivity.class);
        SettingActivity screen = open(intent);
        Settings settings = Settings.getInstance(BaseApp.sContext);
        // Reads the starting values so the test holds whatever the defaults are or whatever an
        // earlier test left behind.
        boolean install = settings.isAutoInstall(), delete = settings.isAutoDeleteApk(), open = settings.isAutoOpen(), root = settings.isTryRootInstall();
        ((Switch) screen.findViewById(R.id.auto_install)).toggle();
        ((Switch) screen.findViewById(R.id.install_complete_delete_apk)).toggle();
        ((Switch) screen.findViewById(R.id.auto_open)).toggle();
        ((Switch) screen.findViewById(R.id.root_install)).toggle();
        // A toggle must write through to Settings immediately, with no separate save step.
        assertEquals(!install, settings.isAutoInstall());
        assertEquals(!delete, settings.isAutoDeleteApk());
        assertEquals(!open, settings.isAutoOpen());
        assertEquals(!root, settings.isTryRootInstall());
        // A fresh screen reads the stored value back into its switch; only auto-install is checked
        // this way.
        assertEquals(!install, ((Switch) open(intent).findViewById(R.id.auto_install)).isChecked());
    }
}

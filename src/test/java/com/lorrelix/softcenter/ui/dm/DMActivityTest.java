/*
 * Checks that the download manager screen shows its empty view only while both the running and the
 * uninstalled task sections are empty. It waits for the empty screen to appear, fetches one app's
 * metadata through the app's own API to fill the running section, and then empties the sections
 * one at a time.
 */
package com.lorrelix.softcenter.ui.dm;

import android.content.Intent;
import android.view.View;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.api.ApiManager;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.bean.meta.AppMeta;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static com.lorrelix.softcenter.Ui2Screens.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DMActivityTest {

    /**
     * Runs before each test, so the screen opens with the helpers' servers and network state
     * already in place.
     */
    @Before
    public void setUp() throws Exception {
        servers();
        wifi();
    }

    /** One section emptying doesn't hide the other section's rows behind the empty view. */
    @Test
    public void emptyViewOnlyWhenBothEmpty() throws Exception {
        DMActivity dm = open(new Intent(BaseApp.sContext, DMActivity.class));
        View empty = dm.findViewById(R.id.empty_view);
        // The screen starts with no tasks, so the test waits for the empty view before adding any;
        // this also confirms the starting state.
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        // Fetches app 1002's detail through the app's API service, blocking on the first emission,
        // so the running list holds real metadata.
        AppMeta torch = ApiManager.getApiService(dm).getAppDetail(1002, 1, 20, true).toBlocking().first().getData().getAppMeta();
        dm.updateRunningTask(Collections.singletonList(torch));
        // Running holds one app while uninstalled is empty, so the task container must show and
        // the empty view must stay hidden.
        dm.updateUninstalledTask(Collections.emptyList());
        assertEquals(View.VISIBLE, dm.findViewById(R.id.task_container).getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
        // Once the running section is emptied too, both sections are empty, and only now does the
        // empty view return.
        dm.updateRunningTask(Collections.emptyList());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}

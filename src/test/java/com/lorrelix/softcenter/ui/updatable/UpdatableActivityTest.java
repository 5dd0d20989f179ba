package com.lorrelix.softcenter.ui.updatable;

import android.content.Intent;
import android.view.View;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.BaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lorrelix.softcenter.Ui2Screens.*;

/** S15: the updatable screen scans the installed apps against the download records and leaves its progress state. */
@RunWith(RobolectricTestRunner.class)
public class UpdatableActivityTest {

    @Test
    public void nothingToUpdate() throws Exception {
        UpdatableActivity screen = open(new Intent(BaseApp.sContext, UpdatableActivity.class));
        waitUntil(() -> screen.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
    }
}

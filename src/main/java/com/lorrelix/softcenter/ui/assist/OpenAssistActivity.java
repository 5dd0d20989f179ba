/*
 * Shows the assist-open layout as a tracked page and closes itself on the first user interaction,
 * since onUserInteraction runs for each key, touch or trackball event sent to the activity.
 */
package com.lorrelix.softcenter.ui.assist;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.PagerActivity;
import com.lorrelix.softcenter.statistics.enums.Pages;

public class OpenAssistActivity extends PagerActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_assist);
    }

    @Override
    public Pages getPage() {
        return Pages.ASSIST_OPEN;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        finish();
    }
}

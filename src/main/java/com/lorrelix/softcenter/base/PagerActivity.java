package com.lorrelix.softcenter.base;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.lorrelix.softcenter.manager.account.AccountManager;
import com.lorrelix.softcenter.statistics.IPager;
import com.lorrelix.softcenter.statistics.enums.Pages;

/**
 * Base of the app's activities: names its page for the statistics and hands the lifecycle to the
 * pay SDK, which web payments and the floating window need.
 */
public abstract class PagerActivity extends AppCompatActivity implements IPager {

    @Override
    public abstract Pages getPage();

    @Override
    public String getMeta() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AccountManager.get().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AccountManager.get().onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccountManager.get().onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AccountManager.get().onActivityResult(this, requestCode, resultCode, data);
    }
}

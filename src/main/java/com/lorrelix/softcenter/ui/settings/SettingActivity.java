/*
 * Shows four switches for install-related preferences and hands each user toggle to a presenter,
 * which saves it. The presenter created in onCreate then pushes the stored values back into the
 * switches through the View setters. Listeners are attached before subscribe runs, so a switch
 * whose stored value differs from its layout state fires onCheckedChanged and writes that same
 * value back. The presenter is released in onDestroy.
 */
package com.lorrelix.softcenter.ui.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.NavbarActivity;
import com.lorrelix.softcenter.statistics.enums.Pages;

public class SettingActivity extends NavbarActivity implements SettingContract.View, CompoundButton.OnCheckedChangeListener {

    private SettingContract.Presenter mPresenter;

    private Switch mAutoInstall;
    private Switch mAutoDeleteApk;
    private Switch mAutoOpen;
    private Switch mRootInstall;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.settings);
        mAutoInstall = (Switch) findViewById(R.id.auto_install);
        mAutoDeleteApk = (Switch) findViewById(R.id.install_complete_delete_apk);
        mAutoOpen = (Switch) findViewById(R.id.auto_open);
        mRootInstall = (Switch) findViewById(R.id.root_install);

        mAutoInstall.setOnCheckedChangeListener(this);
        mAutoOpen.setOnCheckedChangeListener(this);
        mAutoDeleteApk.setOnCheckedChangeListener(this);
        mRootInstall.setOnCheckedChangeListener(this);

        // SettingPresenter's constructor already calls setPresenter(this), so this assignment
        // stores the same object a second time.
        mPresenter = new SettingPresenter(this);
        mPresenter.subscribe();
    }


    @Override
    public void setPresenter(SettingContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setAutoInstall(boolean auto) {
        mAutoInstall.setChecked(auto);
    }

    @Override
    public void setAutoDeleteApk(boolean enable) {
        mAutoDeleteApk.setChecked(enable);
    }

    @Override
    public void setAutoOpen(boolean enable) {
        mAutoOpen.setChecked(enable);
    }

    @Override
    public void setRootInstall(boolean enable) {
        mRootInstall.setChecked(enable);
    }

    /**
     * Routes by view id, so this one listener serves all four switches; an id that is not listed
     * is ignored.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
        int id = compoundButton.getId();
        if (id == R.id.auto_install) {
            mPresenter.onAutoInstallCheck(check);
        } else if (id == R.id.install_complete_delete_apk) {
            mPresenter.onDeleteApkAfterInstalledCheck(check);
        } else if (id == R.id.auto_open) {
            mPresenter.onAutoOpenCheck(check);
        } else if (id == R.id.root_install) {
            mPresenter.onRootInstallCheck(check);
        }
    }

    @Override
    public Pages getPage() {
        return Pages.SETTING;
    }

    /**
     * Calls unSubscribe after the base class has run its own teardown; the presenter's unSubscribe
     * currently does nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.unSubscribe();
    }
}

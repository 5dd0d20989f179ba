/*
 * Describes an app by name, package, icon and version, with two selection flags, an optional file
 * path and an install flag. Instances are built through the constructor rather than parsed from
 * JSON. The class extends VisibleMeta and adds no logic beyond accessors and toString.
 */
package com.lorrelix.softcenter.bean.meta;

import android.graphics.drawable.Drawable;

import com.lorrelix.softcenter.bean.VisibleMeta;

public class LocalAppMeta extends VisibleMeta{
    private String name;
    private Drawable icon;
    private String mVersionName;
    private String packageName;
    /**
     * mChecked and mCheck are separate flags with their own accessors (isChecked/setChecked and
     * isCheck/setCheck). Setting one does not change the other.
     */
    private boolean mChecked;
    /**
     * Stays null until setFilePath is called, because the constructor does not set it.
     */
    private String mFilePath;
    /**
     * Starts true, so an object counts as installed unless setInstall(false) is called.
     */
    private boolean mInstall = true;
    private boolean mCheck;

    /**
     * The argument order is name, package, icon, version. Name and package are both Strings, so
     * swapping them still compiles.
     */
    public LocalAppMeta(String name, String pkg, Drawable icon, String versionName) {
        this.name = name;
        this.packageName = pkg;
        mVersionName = versionName;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void setVersionName(String versionName) {
        mVersionName = versionName;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public boolean isInstall() {
        return mInstall;
    }

    public void setInstall(boolean install) {
        mInstall = install;
    }

    public boolean isCheck() {
        return mCheck;
    }

    public void setCheck(boolean check) {
        mCheck = check;
    }

    @Override
    public String toString() {
        // Includes mChecked but not mCheck. The Drawable prints through its own toString.
        return "LocalAppMeta{" +
                "name='" + name + '\'' +
                ", icon=" + icon +
                ", versionName='" + mVersionName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", mChecked=" + mChecked +
                ", mFilePath='" + mFilePath + '\'' +
                ", mInstall=" + mInstall +
                '}';
    }
}

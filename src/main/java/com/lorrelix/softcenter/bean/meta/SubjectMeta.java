/*
 * Gson model for a subject block holding an app list, a SubjectPosMeta info object and an untyped
 * slider list. Equality and ordering both come from the info object: equals delegates to
 * SubjectPosMeta.equals, and compareTo sorts by its position. The info must therefore be set
 * before either method is used.
 */
package com.lorrelix.softcenter.bean.meta;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubjectMeta implements Comparable {
    @SerializedName("app")
    List<AppMeta> mApps;
    @SerializedName("info")
    SubjectPosMeta mInfo;
    /**
     * Declared as List<?>, so Gson fills it with its generic types for the JSON elements: maps,
     * lists, strings and numbers.
     */
    @SerializedName("sliders")
    List<?> mSliders;

    public List<AppMeta> getApps() {
        return mApps;
    }

    public void setApps(List<AppMeta> apps) {
        mApps = apps;
    }

    public SubjectPosMeta getInfo() {
        return mInfo;
    }

    public void setInfo(SubjectPosMeta info) {
        mInfo = info;
    }

    public List<?> getSliders() {
        return mSliders;
    }

    public void setSliders(List<?> sliders) {
        mSliders = sliders;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SubjectMeta) {
            // Two subjects are equal exactly when their info objects are equal. Apps and sliders
            // are ignored.
            if (mInfo.equals(((SubjectMeta) obj).getInfo())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int compareTo(Object o) {
        int result = 0;


        // A non-SubjectMeta argument leaves result at 0, so it compares as equal.
        if (o instanceof SubjectMeta) {
            SubjectMeta other = ((SubjectMeta) o);
            // Sorts ascending by position. For example, positions 3 and 1 give 3 - 1 = 2, a
            // positive result, so this subject sorts after the other.
            result = (this.mInfo.getPosition() - other.getInfo().getPosition());
        }

        return result;
    }
}

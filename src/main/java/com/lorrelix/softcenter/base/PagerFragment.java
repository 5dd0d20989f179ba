package com.lorrelix.softcenter.base;

import android.support.v4.app.Fragment;

import com.lorrelix.softcenter.statistics.IPager;
import com.lorrelix.softcenter.statistics.enums.Pages;

/**
 * A page of a pager: told by its host when it becomes the shown page.
 */
public abstract class PagerFragment extends Fragment implements IPager {

    @Override
    public abstract Pages getPage();

    @Override
    public String getMeta() {
        return null;
    }

    public void setVisible(Boolean visible) {
    }

    /** Shown to the user: added, visible, and the current page of its pager. */
    public boolean isRealVisible() {
        return isAdded() && isVisible() && getUserVisibleHint();
    }
}

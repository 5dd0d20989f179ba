package com.lorrelix.softcenter.adapter;

/**
 * Activity lifecycle callbacks that do nothing (the statistics SDK's adapter); subclasses override what they need.
 */
public abstract class ActivityLifeAdapter extends com.lorrelix.sdk.statistic.ActivityLifeAdapter {
}

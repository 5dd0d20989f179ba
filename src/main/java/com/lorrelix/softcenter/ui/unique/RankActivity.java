/*
 * Hosts the rank screen. startupRank opens it from any context. onCreate sets the layout and takes
 * its title from the second tab title. It adds a RankFragment only on a fresh start, because after
 * recreation the fragment manager restores the fragment it already holds.
 */
package com.lorrelix.softcenter.ui.unique;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.NavbarActivity;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.ui.rank.RankFragment;

public class RankActivity extends NavbarActivity {
    public static void startupRank(Context context) {
        Intent intent = new Intent(context, RankActivity.class);
        // A context that is not an Activity has no task to start into, so Android requires
        // NEW_TASK here or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        String[] titles = getResources().getStringArray(R.array.tab_titles);
        // Index 1 means tab_titles must hold at least two entries.
        setTitle(titles[1]);
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = RankFragment.newInstance();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transation = fm.beginTransaction();
        transation.add(R.id.fragment, fragment, "firstFragment");
        transation.commit();
    }

    @Override
    public Pages getPage() {
        return Pages.RANK_UNIQUE;
    }
}

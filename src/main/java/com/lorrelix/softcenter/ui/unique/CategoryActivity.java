/*
 * The category list opens as its own screen inside the rank layout's R.id.fragment container. The
 * title is the third entry of the tab titles. The fragment is added only on first creation.
 */
package com.lorrelix.softcenter.ui.unique;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.NavbarActivity;
import com.lorrelix.softcenter.category.CategoryFragment;
import com.lorrelix.softcenter.statistics.enums.Pages;

/**
 * Opens the category list as its own screen, hosting CategoryFragment under the Navbar title.
 */
public class CategoryActivity extends NavbarActivity {
    public static void startupCategory(Context context) {
        Intent intent = new Intent(context, CategoryActivity.class);
        // A context that is not an Activity, such as the application, has no task to start into,
        // so a new one is requested.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        // Index 2 needs tab_titles to hold at least three entries.
        setTitle(getResources().getStringArray(R.array.tab_titles)[2]);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, CategoryFragment.newInstance(), "firstFragment").commit();
        }
    }

    @Override
    public Pages getPage() {
        return Pages.GAME_CATEGORY;
    }
}

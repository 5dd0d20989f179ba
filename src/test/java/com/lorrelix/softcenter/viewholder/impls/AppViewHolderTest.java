/*
 * Binds one row holder to two apps in turn, the second lacking what the first set, and checks that
 * the views show the second app's state; reusing one holder this way acts as recycling.
 */
package com.lorrelix.softcenter.viewholder.impls;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.bean.meta.AppMeta;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.utils.BusinessUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** A recycled row shows the new app's description, poster and sample comments, not what the previous app left. */
@RunWith(RobolectricTestRunner.class)
public class AppViewHolderTest {

    private static AppMeta app(String json) {
        return BusinessUtil.GSON.fromJson(json, AppMeta.class);
    }

    @Test
    public void reboundRowsShowTheNewApp() {
        // setup() runs the activity through create, start and resume, so the layouts inflate in a
        // live AppCompat context.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppMeta described = app("{app_id:1,app_name:A,package_name:a.a,description:'First app'}");
        // The description is present but empty, so binding this app after described must overwrite
        // "First app" with "".
        AppMeta plain = app("{app_id:2,app_name:B,package_name:b.b,description:''}");
        AppMeta poster = app("{app_id:3,app_name:C,package_name:c.c,landscape_img_url:'http://127.0.0.1:9/p.png'}");
        // This app has comments but no poster URL, the reverse of poster.
        AppMeta commented = app("{app_id:4,app_name:D,package_name:d.d,comments:[{name:N,comment:'Nice',timestamp:1}]}");

        PlainAppViewHolder row = new PlainAppViewHolder(Pages.HOME,
                LayoutInflater.from(activity).inflate(R.layout.item_cross_white, null));
        row.setUpView(described, 0, null);
        row.setUpView(plain, 1, null);
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.description)).getText().toString());

        PosterAppViewHolder card = new PosterAppViewHolder(Pages.BETTER,
                LayoutInflater.from(activity).inflate(R.layout.item_poster, null));
        card.setUpView(poster, 0, null);
        card.setUpView(commented, 1, null);
        // Binding commented after poster must show the comment sample and its label.
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.comments_sample1).getVisibility());
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.comments_label).getVisibility());
        // Rebinding poster after commented must make the poster visible again, so the assert fails
        // if the poster stays hidden from the previous app.
        card.setUpView(poster, 2, null);
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.poster).getVisibility());
    }
}

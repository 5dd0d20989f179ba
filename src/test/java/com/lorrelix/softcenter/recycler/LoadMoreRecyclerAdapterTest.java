/*
 * Exercises the two recycler adapters under Robolectric. The first test drives
 * LoadMoreRecyclerAdapter's page listener, whose boolean return says whether it took the page, and
 * rebinds the first row to make the adapter ask again. The second builds a row holder that no list
 * has laid out and checks that BaseRecyclerAdapter's click listener does not fire for it.
 */
package com.lorrelix.softcenter.recycler;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorrelix.softcenter.factories.VisibleItemTypeFactory;
import com.lorrelix.softcenter.statistics.enums.Pages;
import com.lorrelix.softcenter.viewholder.BaseViewHolder;
import com.lorrelix.softcenter.widgets.LinearLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.lorrelix.softcenter.Ui2Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Paging: a page the listener refuses (a load still running) is asked for again, not skipped. */
@RunWith(RobolectricTestRunner.class)
public class LoadMoreRecyclerAdapterTest {

    @Test
    public void refusedPageIsAskedAgain() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        activity.setContentView(list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // With no item animator, the change notifications below rebind the row without an
        // animation pass in between.
        list.setItemAnimator(null);
        List<Integer> asked = new ArrayList<>();
        // A one-element array, so the listener lambda, which may only capture effectively final
        // locals, sees the flip below; while it holds true the listener refuses every page.
        boolean[] busy = {true};
        LoadMoreRecyclerAdapter adapter = new LoadMoreRecyclerAdapter(activity, null,
                new VisibleItemTypeFactory.Builder(list, Pages.HOME).build(), page -> {
                    asked.add(page);
                    return !busy[0];
                });
        list.setAdapter(adapter);
        // Trace: page 1 is asked for and refused; after busy clears, the rebind asks for page 1
        // again and it is taken; finish() ends that load, so the next rebind moves on to page 2,
        // giving [1, 1, 2].
        waitUntil(() -> asked.size() == 1);
        busy[0] = false;
        adapter.notifyItemChanged(0);
        waitUntil(() -> asked.size() == 2);
        adapter.getCallback().finish();
        adapter.notifyItemChanged(0);
        waitUntil(() -> asked.size() == 3);
        assertEquals("[1, 1, 2]", asked.toString());
    }

    /** A tap on a row the list has no position for (being removed, or not laid out) is ignored. */
    @Test
    public void tapOnRowWithoutPositionIsIgnored() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        activity.setContentView(list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        List<Visible> items = new ArrayList<>();
        items.add(new Visible() {
            public int getType() { return 0; }
            public void setType(int type) { }
        });
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(activity, items, new TypeFactory<Visible>() {
            public int type(int pos, Visible visible) { return android.R.layout.simple_list_item_1; }
            public BaseViewHolder<Visible> createViewHolder(int type, View view) {
                return new BaseViewHolder<Visible>(view) {
                    public void setUpView(Visible visible, int position, View container) { }
                };
            }
            public View getListContainer() { return list; }
        });
        List<Integer> tapped = new ArrayList<>();
        adapter.setOnItemClickListener((position, item, holder) -> tapped.add(position));
        // The holder comes straight from the adapter and is never attached to the list, so it has
        // no adapter position and the click must not reach the listener.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, android.R.layout.simple_list_item_1);
        row.itemView.performClick();
        assertTrue(tapped.toString(), tapped.isEmpty());
    }
}

package com.lorrelix.softcenter.ui.search;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.BaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static com.lorrelix.softcenter.Ui2Screens.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S7: a keyword search lists the server's matches in rank rows. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void byKeyword() throws Exception {
        servers();
        SearchActivity search = open(new Intent(BaseApp.sContext, SearchActivity.class));
        ((EditText) search.findViewById(R.id.input_text)).setText("drop");
        search.findViewById(R.id.search).performClick();
        waitText(search, "Block Drop");
        assertTrue(!texts(search).contains("Bright Torch"));
    }

    /** The footer asks for nothing while there is no key, and every new search pages on from its own page 1. */
    @Test
    public void newSearchPagesFromItsStart() throws Exception {
        servers();
        SearchActivity search = open(new Intent(BaseApp.sContext, SearchActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the footer's load-more runs with no key
        RecyclerView list = search.findViewById(R.id.recycler_view);
        EditText input = search.findViewById(R.id.input_text);
        BooleanSupplier secondPage = () -> { // "Ledger 21" is the 21st match: page 2
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() > 21 && texts(list).contains("Ledger 21");
        };
        input.setText("ledger");
        waitUntil(secondPage);
        input.setText("ledge"); // a new key
        waitUntil(secondPage);
        search.findViewById(R.id.search).performClick(); // the same key searched again
        waitUntil(secondPage);
    }
}

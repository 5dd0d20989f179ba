package com.lorrelix.softcenter.ui.category;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorrelix.softcenter.R;

import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.ui.unique.CategoryActivity;
import com.lorrelix.stubs.StoreServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.lorrelix.softcenter.Ui2Screens.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S4: the category screen (as the page's JS opens it) lists the categories; a category opens its apps. */
@RunWith(RobolectricTestRunner.class)
public class CategoryDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        servers();
    }

    @Test
    public void categoryToItsApps() throws Exception {
        CategoryActivity.startupCategory(BaseApp.sContext);
        CategoryActivity categories = openNext();
        waitText(categories, "Reading");
        ((View) find(categories.getWindow().getDecorView(), "Tools").getParent()).performClick();
        CategoryDetailActivity tools = openNext();
        waitText(tools, "Word Finder");
        String texts = texts(tools);
        assertTrue(texts, texts.contains("Tools") && texts.contains("Pocket Notes") && texts.contains("Bright Torch")
                && texts.contains("Word Finder") && !texts.contains("Block Drop"));
    }

    /** The footer asks for the next category while the first one's apps load: it is refused, so Tools gets its own apps. */
    @Test
    public void footerWaitsForTheFirstCategory() throws Exception {
        CategoryActivity categories;
        synchronized (StoreServer.get()) { // the store answers nothing while the test holds it
            CategoryActivity.startupCategory(BaseApp.sContext);
            categories = openNext();
        }
        Thread.sleep(500); // the category list is answered and waits on the main looper
        synchronized (StoreServer.get()) {
            shadowOf(Looper.getMainLooper()).idle(); // the list arrives, Tools' apps are asked for
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the footer's load-more runs
        }
        RecyclerView list = categories.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getChildCount() > 1 && texts(list.getChildAt(1)).contains("Bright Torch"));
        assertTrue(texts(list.getChildAt(1)), texts(list.getChildAt(1)).startsWith("Tools\n"));
    }
}

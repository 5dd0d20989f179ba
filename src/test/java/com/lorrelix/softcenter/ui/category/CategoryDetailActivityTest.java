package com.lorrelix.softcenter.ui.category;

import android.view.View;

import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.ui.unique.CategoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lorrelix.softcenter.Ui2Screens.*;
import static org.junit.Assert.assertTrue;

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
}

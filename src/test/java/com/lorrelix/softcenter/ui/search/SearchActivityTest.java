package com.lorrelix.softcenter.ui.search;

import android.content.Intent;
import android.widget.EditText;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.BaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lorrelix.softcenter.Ui2Screens.*;
import static org.junit.Assert.assertTrue;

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
}

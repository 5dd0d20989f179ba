/*
 * Hosts BetterFragment against the stub servers and, once its first poster shows, checks the list
 * text for two apps of category 8 and for the absence of one outside it.
 */
package com.lorrelix.softcenter.ui.better;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.lorrelix.softcenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lorrelix.softcenter.Ui2Screens.*;
import static org.junit.Assert.assertTrue;

/** S6: the better list shows category 8 as posters, paged to its end. */
@RunWith(RobolectricTestRunner.class)
public class BetterFragmentTest {

    @Test
    public void paidCategory() throws Exception {
        servers();
        AppCompatActivity activity = host(BetterFragment.newInstance());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitText(activity, "Paper Reader");
        String texts = listTexts(list);
        // The gathered list text is also the failure message, so a miss shows what was listed.
        assertTrue(texts, texts.contains("Sudoku Garden") && texts.contains("Pixel Ninja") && !texts.contains("Bright Torch"));
    }
}

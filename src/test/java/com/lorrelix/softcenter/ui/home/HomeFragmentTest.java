/*
 * Hosts the home fragment on its own and checks that, once the feed loads from the test servers,
 * its list text contains a title from each section along with the every-day and classics labels.
 */
package com.lorrelix.softcenter.ui.home;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.statistics.enums.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lorrelix.softcenter.Ui2Screens.*;
import static org.junit.Assert.assertTrue;

/** S5: the home feed shows the server's carousel, recommended, every-day, video and classics sections. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void feed() throws Exception {
        servers();
        AppCompatActivity activity = host(HomeFragment.newInstance(Pages.HOME));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Waits for one known title so that the feed has arrived before the list text is read.
        waitText(activity, "Sudoku Garden");
        String texts = listTexts(list);
        for (String shown : new String[]{"Pocket Notes", string(R.string.every_day_label), "Bright Torch",
                "Street Racer", string(R.string.classics_label), "Block Drop"}) {
            // The failure message includes the whole list text, so a missing entry can be compared
            // with what was shown.
            assertTrue(shown + " in\n" + texts, texts.contains(shown));
        }
    }
}

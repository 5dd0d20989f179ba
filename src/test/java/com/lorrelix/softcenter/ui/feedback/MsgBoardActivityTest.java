/*
 * Drives the feedback board through its length checks and its daily limit. A message that is too
 * short and one of 513 characters each get a refusal toast, a valid message is sent to the test
 * server and acknowledged, and a second send on the same day is refused.
 */
package com.lorrelix.softcenter.ui.feedback;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrelix.softcenter.R;
import com.lorrelix.textprogressbar.ContentProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.lorrelix.softcenter.Ui2Screens.*;
import static org.junit.Assert.assertEquals;

/** S19: feedback of 10 to 512 characters goes to the server, one success a day. */
@RunWith(RobolectricTestRunner.class)
public class MsgBoardActivityTest {

    @Before
    public void setUp() throws Exception {
        servers();
    }

    @Test
    public void feedback() throws Exception {
        MsgBoardActivity board = open(new Intent(RuntimeEnvironment.getApplication(), MsgBoardActivity.class));
        EditText message = board.findViewById(R.id.message);
        ContentProgressBar commit = board.findViewById(R.id.commit);
        // Five characters is under the 10-character minimum, and the refusal toast is checked
        // right away with no wait, so it comes back synchronously.
        message.setText("short");
        commit.performClick();
        assertEquals(string(R.string.lack_of_msg), toast());
        // Each '\0' of a new 513-char array is replaced by 'y', giving 513 characters, one past
        // the 512 limit; the counter shows the length over the limit.
        message.setText(new String(new char[513]).replace('\0', 'y'));
        assertEquals("513/512", ((TextView) board.findViewById(R.id.number_indicator)).getText().toString());
        commit.performClick();
        assertEquals(string(R.string.over_msg_count_limit), toast());
        message.setText("The download button froze at 99 percent.");
        // Clears earlier toasts so the wait below sees only the one from this send, which arrives
        // asynchronously after the server answers.
        ShadowToast.reset();
        commit.performClick();
        waitUntil(() -> toast() != null);
        assertEquals(string(R.string.msg_commit_succeed), toast());
        // A second valid send right after the success hits the one-a-day limit and is refused at
        // once, with no wait.
        commit.performClick();
        assertEquals(string(R.string.msg_commit_too_much), toast());
    }
}

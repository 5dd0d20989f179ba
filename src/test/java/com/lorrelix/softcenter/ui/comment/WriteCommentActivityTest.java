/*
 * Opens the detail screen for app 1004, moves to its comments tab and walks the comment button
 * through three states: signed out, signed in without a bound phone and fully signed in. The
 * editor's length checks and the five-per-app limit are then exercised against the stub servers. A
 * fresh detail screen confirms which posts were kept.
 */
package com.lorrelix.softcenter.ui.comment;

import android.widget.EditText;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.ui.detail.DetailActivity;
import com.lorrelix.textprogressbar.ContentProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.lorrelix.softcenter.Ui2Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S9: the comments tab lists the server's comments; writing one needs login and a bound phone, 10 to 512 characters, at most 5 per app in 24 h. */
@RunWith(RobolectricTestRunner.class)
public class WriteCommentActivityTest {

    @Before
    public void setUp() throws Exception {
        servers();
    }

    @Test
    public void commentsAndWriting() throws Exception {
        DetailActivity.startDetail(BaseApp.sContext, "test", 1004, false, false);
        DetailActivity detail = openNext();
        logout();
        launched(detail);
        waitText(detail, "Block Drop");
        detail.getViewPager().setCurrentItem(1);
        waitText(detail, "Best block game on the store.");

        assertFalse(com.lorrelix.softcenter.manager.account.AccountManager.get().isHostLogged());
        // Signed out, the button shows the login UI and starts no activity, so nothing is queued
        // as the next started activity.
        detail.getCommentButton().performClick(); // not logged in: the login UI, no editor
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // login(false) signs in without a bound phone, which the button answers with a toast
        // instead of the editor.
        login(false);
        detail.getCommentButton().performClick();
        assertEquals(string(R.string.remind_bind_mobile), toast());
        login(true);
        detail.getCommentButton().performClick();
        WriteCommentActivity write = openNext();

        EditText message = write.findViewById(R.id.message);
        message.setText("too short");
        write.findViewById(R.id.commit).performClick();
        assertEquals(string(R.string.comment_too_short), toast());
        // 600 characters, built by replacing the NUL chars of a new char array; the field keeps
        // only 512 and toasts the limit.
        message.setText(new String(new char[600]).replace('\0', 'x'));
        assertEquals(512, message.length());
        assertEquals(string(R.string.over_msg_count_limit), toast());
        for (int i = 1; i <= 6; i++) {
            // Reset so the wait below cannot pass on the previous post's toast.
            ShadowToast.reset();
            message.setText("Comment number " + i + " on Block Drop");
            write.findViewById(R.id.commit).performClick();
            // The commit button is busy while the post is in flight. Waiting for it to settle, as
            // well as for a toast, keeps the next post from overlapping this one.
            waitUntil(() -> toast() != null && !((ContentProgressBar) write.findViewById(R.id.commit)).isBusyModel());
            // Posts 1 to 5 succeed; the sixth hits the five-per-app limit.
            assertEquals("post " + i, string(i <= 5 ? R.string.comment_succeed : R.string.comment_time_too_much), toast());
        }
        DetailActivity.startDetail(BaseApp.sContext, "test", 1004, false, false);
        DetailActivity again = openNext();
        again.getViewPager().setCurrentItem(1);
        android.support.v7.widget.RecyclerView list = again.findViewById(R.id.comments_recycler_view);
        // Comments load from the server, so the list is read only after it holds at least eight
        // rows.
        waitUntil(() -> list.getAdapter().getItemCount() >= 8);
        String comments = listTexts(list);
        assertTrue(comments, comments.contains("Comment number 5 on Block Drop") && !comments.contains("Comment number 6"));
    }
}

/*
 * Seeds the download folder with an APK fetched from the stub server and opens ApkActivity. It
 * checks the row showing 2.0.1, deletes the APK through the confirm dialog and waits for both the
 * file and the list to be gone.
 */
package com.lorrelix.softcenter.ui.apk;

import android.content.Intent;
import android.view.View;

import com.lorrelix.softcenter.R;
import com.lorrelix.softcenter.base.BaseApp;
import com.lorrelix.softcenter.utils.BusinessUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static com.lorrelix.softcenter.Ui2Screens.*;
import static org.junit.Assert.assertFalse;

/** S14: the APK manager lists the download folder's APKs; a checked, not installed one is deleted after confirmation. */
@RunWith(RobolectricTestRunner.class)
public class ApkActivityTest {

    @Test
    public void listSelectDelete() throws Exception {
        String server = servers();
        // mkdirs gives the copy below a folder to write into in a fresh sandbox.
        BusinessUtil.DOWNLAOD_DIR.mkdirs();
        File apk = new File(BusinessUtil.DOWNLAOD_DIR, "torch.apk");
        try (InputStream in = new URL(server + "/api.apps.example/files/apk/com.lorrelix.demo.torch.apk").openStream()) {
            Files.copy(in, apk.toPath());
        }
        ApkActivity screen = open(new Intent(BaseApp.sContext, ApkActivity.class));
        // The list fills in the background, so the row is looked up only once its 2.0.1 text
        // shows; the text view's grandparent is the tappable row.
        waitText(screen, "2.0.1");
        ((View) find(screen.getWindow().getDecorView(), "2.0.1").getParent().getParent()).performClick(); // a tap on the row checks it
        screen.findViewById(R.id.clean_all).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Deletion finishes after the dialog closes, so the file and the empty view are polled
        // rather than checked at once.
        waitUntil(() -> !apk.exists());
        waitUntil(() -> screen.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertFalse(apk.exists());
    }
}

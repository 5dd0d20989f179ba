/*
 * Tests Utils' static helpers on the plain JVM, using a JUnit temporary folder for anything on
 * disk. The helpers covered are file creation and listing, the MD5 hex digest and parameter
 * signing, zip extraction into nested folders, and adding query parameters to a URL. The tests
 * share no state except the folder rule, which JUnit makes fresh for each test.
 */
package com.lorrelix.baselibrary.utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UtilsTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so files one test
     * makes never show up in another test's listing.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The downloader resumes from the partial file's length (Task), so creating it must not truncate it. */
    @Test
    public void createNewFileKeepsPartialDownloadAndMakesParents() throws Exception {
        File partial = tmp.newFile("a.apk");
        // Writes 3000 zero bytes so the file is already non-empty; the length check after
        // createNewFile then proves that the existing content was kept.
        Files.write(partial.toPath(), new byte[3000]);
        assertTrue(Utils.createNewFile(partial));
        assertEquals(3000, partial.length());

        // Neither x nor y exists yet, so a true result here means createNewFile made the missing
        // parent folders before creating the file.
        File fresh = new File(tmp.getRoot(), "x/y/b.apk");
        assertTrue(Utils.createNewFile(fresh));
        assertTrue(Utils.isEmptyFile(fresh.getPath()));
    }

    /** The download folder is null when storage is missing (BusinessUtil.DOWNLAOD_DIR). */
    @Test
    public void getFileListTakesSuffixOnlyAndNullFolder() throws Exception {
        // Three candidates: a.apk matches, a.apk.tmp only contains ".apk" in the middle of its
        // name, and b.apk is a folder. A size of 1 therefore shows that the suffix must end the
        // name and that folders are skipped.
        tmp.newFile("a.apk");
        tmp.newFile("a.apk.tmp");
        tmp.newFolder("b.apk");
        List<File> files = Utils.getFileList(tmp.getRoot(), ".apk");
        assertEquals(1, files.size());
        assertEquals("a.apk", files.get(0).getName());
        assertTrue(Utils.getFileList(null, ".apk").isEmpty());
    }

    /** Lowercase hex: DiskLruCache keys allow [a-z0-9_-] only. The gift-bag sign leaves out empty values. */
    @Test
    public void md5AndSign() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.MD5("abc"));
        // The TreeMap iterates keys as appid, openid, uuid. The null openid is dropped, which
        // gives "appid=1&uuid=u", and "&key=K" is appended before hashing.
        SortedMap<String, String> params = new TreeMap<>();
        params.put("uuid", "u");
        params.put("openid", null);
        params.put("appid", "1");
        assertEquals(Utils.MD5("appid=1&uuid=u&key=K"), Utils.sign(params, "K"));
    }

    @Test
    public void unzipStreamWritesNestedEntries() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the ZipOutputStream through try-with-resources finishes the archive, so
        // toByteArray reads a complete zip.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The entry name carries the folder "js/" and there is no separate folder entry, so
            // unzipStream has to create js under dest itself.
            zip.putNextEntry(new ZipEntry("js/app.js"));
            zip.write("ok".getBytes("UTF-8"));
        }
        File dest = tmp.newFolder("h5");
        Utils.unzipStream(dest, new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals("ok", new String(Files.readAllBytes(new File(dest, "js/app.js").toPath()), "UTF-8"));
    }

    @Test
    public void buildUrlWithParamsAppendsToExistingQuery() {
        // The URL already has "?a=1", so the new pair joins with "&" rather than a second "?", and
        // the space in "a b" is form-encoded as "+".
        assertEquals("http://h/p?a=1&q=a+b",
                Utils.buildUrlWithParams("http://h/p?a=1", Collections.singletonMap("q", "a b")));
    }
}

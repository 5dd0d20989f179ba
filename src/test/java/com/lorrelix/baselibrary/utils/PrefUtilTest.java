package com.lorrelix.baselibrary.utils;

import android.content.Context;

import com.lorrelix.stubs.ReplacementServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PrefUtilTest {

    @BeforeClass
    public static void servers() throws Exception {
        ReplacementServers.start();
    }

    /**
     * Unset values read as 0 ("never" for WebCacheControl and the splash limits; OVDownloadManager's
     * weights, where DbPrefUtil would give -1), and a named store keeps apart from the global one.
     */
    @Test
    public void unsetValuesReadAsZeroAndNamedStoresKeepApart() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals(0, PrefUtil.getInt(ctx, "weight"));
        PrefUtil named = PrefUtil.getInstance(ctx, "CompatStatics");
        assertEquals(0L, named.getLong("last"));
        assertEquals("", named.getString("json"));
        named.putInt("weight", 5);
        assertEquals(0, PrefUtil.getInt(ctx, "weight"));
        assertEquals(5, PrefUtil.getInstance(ctx, "CompatStatics").getInt("weight"));
    }
}

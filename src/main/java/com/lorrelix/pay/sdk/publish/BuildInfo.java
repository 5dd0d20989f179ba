/*
 * Holds compile-time build constants: the debug flag, build type, server base URLs passed through
 * ServerAddress.of, and the version numbers that PayListenerImpl reports.
 */
package com.lorrelix.pay.sdk.publish;

import com.lorrelix.baselibrary.utils.ServerAddress;

public final class BuildInfo {
    public static final boolean DEBUG = false;

    public static final String APPLICATION_ID = "com.lorrelix.pay.sdk.publish";

    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "";

    public static final int UNSET_CODE = -1;

    public static final String CHANNEL_NAME = "";

    public static final String OPEN_API_URL = ServerAddress.of("https://open3.example/");

    public static final String BIG_DATA_API_URL = ServerAddress.of("https://big-data.example/api/");

    public static final String EXTRA_INFO = "";

    public static final int SUB_VERSION_CODE = 86;

    public static final int MAIN_VERSION_CODE = 345;

    public static final int UPDATE_VERSION_CODE = 0;

    /**
     * The web base URL reuses the open API address rather than naming a separate host.
     */
    public static final String WEB_BASE_URL = OPEN_API_URL;
}

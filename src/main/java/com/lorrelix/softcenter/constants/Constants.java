/*
 * Collects the shared constants of the soft center: integer ids, intent extra keys, tab values,
 * switch keys and an enum of entrance points. The four URL fields are not literals but are
 * computed by ServerAddress.of while this class initializes, so they are fixed for the process
 * from the first time Constants is touched. Most fields are final compile-time values, which the
 * compiler copies into the classes that use them.
 */
package com.lorrelix.softcenter.constants;

import com.lorrelix.baselibrary.utils.ServerAddress;

public class Constants {

    public static final int RECOMMEND_APP_LIST = 1;
    public static final int CHARGE_APP_LIST = 8;
    public static final int COUNT_DOWN_TIME = 5;
    public static final int SELECTED_APP_ID = 92;

    /**
     * These two ids are not final, unlike their neighbours, so they can be reassigned at runtime
     * and callers always read the current value rather than an inlined copy.
     */
    public static String IME_QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static String IME_WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String IME_MAIN_ACTIVITY_PACKAGE_NAME = "com.lorrelix.MainActivity";
    public static final String SOFTCENTER_PACKAGE_NAME = "com.bzia.idpaimn.cent";
    public static final int KEY_DIALOG_CATEGORY_ID = 91;
    public static final String KEY_FOR_IME_MAIN_PAGE_URL = "extra_url";
    /**
     * The value sent under this key is one of the IME_TAB_* numbers declared below, which run from
     * 0 to 3.
     */
    public static final String KEY_FOR_IME_MAIN_PAGE_TAB = "tab";
    public static final String KEY_FOR_IME_MAIN_PAGE_SOURCE = "from_launcher";
    public static final String KEY_FOR_WEB_SPECIAL_APP_ID = "web_special_app_id";

    /**
     * tab 取值参数
     */
    public static final int IME_TAB_SKIN = 0;
    public static final int IME_TAB_EMOJI = 1;
    public static final int IME_TAB_SETTING = 2;
    public static final int IME_TAB_MINI_GAME_CENTER = 3;
    public static final int HOME_PAGE_VIDEO_CATEGORY_ID = 9;
    public static final int HOME_CLASSIC_CATEGORY_ID = 10;
    public static final int GAME_CATEGORY_ID = 11;
    public static final int GAME_RANK_ID = 0;

    /**
     * Each address is passed through ServerAddress.of once, during static initialization, so
     * anything it depends on must be ready before Constants is first loaded.
     */
    public static final String IME_MINI_CENTER_PAGE_URL = ServerAddress.of("https://h5-appcenter.example/embed/setting/");
    public static final String SOFT_CENTER_H5_ZIP_URL = ServerAddress.of("http://appmarket.example/h5/dist-gcenter1.zip");
    public static final String MINI_HOME_BASE_URL = ServerAddress.of("https://gamecenter2.example/");
    public static final String WEB_HOME_PAGE_URL = ServerAddress.of("https://h5-appcenter.example/");

    /**
     * A nested static class that only groups string keys, so callers write them as
     * Constants.SwitchKey.NAME.
     */
    public static class SwitchKey {
        public static final String KEY_APP_DEADLINE = "key_app_deadline";

        public static final String SPLASH_KEY_APP = "keyApp";
        public static final String SPLASH_PUSH_BACK_ENTRANCE = "PushBackEntrance";
        public static final String SPLASH_KEYBOARD_ICON_ENTRANCE = "KeyBoardIconEntrance";
        public static final String SPLASH_SHORT_CUT_ENTRANCE = "ShortCutEntrance";
        public static final String SPLASH_SETTING_DIALOG_ENTRANCE = "SettingDialogEntrance";
        public static final String SPLASH_REMIND_INSTALL = "remindInstall";

        public static final String SPLASH_LIMIT_TIMES = "limitTimes";
        public static final String SPLASH_LIMIT_TIMES_FOR_DAY = "limitTimesForDay";

        public static final String SPLASH_HOLIDAY_LINK = "holidayLink";

        public static final String OV_DOWNLOAD_RATE = "ov_download_weight";
    }

    public static final int SHUT_FIGURE_ID = 1;

    /**
     * Each constant carries a display label set by the constructor and returned by getName(); the
     * built-in name() still returns the identifier, for example KEY_BOARD_ICON, not the label.
     */
    public enum ENTRANCE {
        /**
         * 键盘小人
         */
        KEY_BOARD_ICON("键盘小人"),
        /**
         * 设置弹窗
         */
        SETTING_DIALOG("设置页面弹窗"),
        /**
         * 快捷图标
         */
        SHORTCUT("快捷图标"),
        /**
         * 推送页面退出
         */
        PUSH_BACK("推送页面退出"),
        /**
         * 浮窗
         */
        POP_DIALOG("浮窗"),
        /**
         * 键盘推广
         */
        KEYBOARD_SPREAD("键盘推广"),
        /**
         * 消息推送
         */
        PUSH_EVENT("推送消息");

        ENTRANCE(String name) {
            this.name = name;
        }

        /**
         * Separate from Enum.name(), which is final and cannot be overridden, so the label needs
         * its own field and getter.
         */
        private String name;

        public String getName() {
            return name;
        }
    }

    public static final String GAMEHALL_PACKAGE_NAME = "com.badambiz.gamehall";

}

package com.lorrelix.softcenter.statistics.enums;

/**
 * Screens and dialogs that report; name().toLowerCase() is the "pos"/"source" of a report.
 */
public enum Pages {
    APK_MANAGER,
    ASSIST_OPEN,
    BETTER,
    BOUGHT_APP,
    DETAIL,
    DM,
    GAME_CATEGORY,
    GIFT_BAG,
    HOME,
    KEY_DIALOG,
    MAIN,
    MINE,
    MSG_BOARD,
    PACK_SIX,
    PUSH_KEY_DIALOG,
    PUSH_SIX,
    RANK,
    RANK_APP,
    RANK_GAME,
    RANK_UNIQUE,
    REC_SOFT_DIALOG,
    SEARCH,
    SETTING,
    SHUT_FIGURE,
    SPLASH,
    TRANS_PAGE,
    UPDATABLE,
    WEB_HOME_PAGE,
    WRITE_COMMENT
}

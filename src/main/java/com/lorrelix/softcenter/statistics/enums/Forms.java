package com.lorrelix.softcenter.statistics.enums;

/**
 * Sections of the home feed; name().toLowerCase() follows the page in a download's "pos".
 */
public enum Forms {
    CHOICENESS,
    CLISSSICS,
    EVERY_DAY,
    VIDEO
}

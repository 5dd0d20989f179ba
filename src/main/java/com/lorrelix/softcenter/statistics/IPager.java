/*
 * Contract for a screen to expose its Pages value and a meta string.
 */
package com.lorrelix.softcenter.statistics;

import com.lorrelix.softcenter.statistics.enums.Pages;

public interface IPager {
    Pages getPage();
    String getMeta();
}

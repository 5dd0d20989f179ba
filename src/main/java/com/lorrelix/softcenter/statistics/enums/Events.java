/*
 * Gives each reported event a constant; getName returns the id string the constant was built with.
 */
package com.lorrelix.softcenter.statistics.enums;

/**
 * Umeng event ids.
 */
public enum Events {
    SKIP_TYPE_EVENT("skip_type_event");

    private String name;

    Events(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

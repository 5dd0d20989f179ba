package com.lorrelix.pay.sdk.publish.api.event;

/**
 * Event names sent to the big-data host (name() is the name).
 */
public enum EventType {
    active,
    add_role
}

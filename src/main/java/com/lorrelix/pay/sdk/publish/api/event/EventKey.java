package com.lorrelix.pay.sdk.publish.api.event;

/**
 * Keys of an event's details (name() is the key).
 */
public enum EventKey {
    appid,
    openid,
    uuid,
    name,
    level,
    area,
    roleid
}

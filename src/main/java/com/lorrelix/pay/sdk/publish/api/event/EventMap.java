package com.lorrelix.pay.sdk.publish.api.event;

import java.util.Map;

/**
 * One stored event as it is uploaded: name, server stamp, unique seq and its details.
 */
class EventMap {
    String name;
    int stamp;
    String seq;
    Map<String, Object> events;
}

/*
 * Adds no methods; implementers receive TimestampListener's unixTime(success, unix) results.
 */
package com.lorrelix.pay.sdk.publish.api;

public interface UnixTimeCallback extends TimestampListener {
}

/*
 * Empty body type for the trace log upload's response.
 */
package com.lorrelix.pay.sdk.publish.api.model;

import java.io.Serializable;

public class SysTracelogRspMsg implements Serializable {
}

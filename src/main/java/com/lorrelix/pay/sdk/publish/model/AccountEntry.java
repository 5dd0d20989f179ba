package com.lorrelix.pay.sdk.publish.model;

import java.io.Serializable;

/**
 * An entry of the nav list (get_nav_list); the SDK reads none of its fields.
 */
public class AccountEntry implements Serializable {
}

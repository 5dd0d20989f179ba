package com.lorrelix.sdk.statistic;

/**
 * Upload answer {"result":0,"message":"..."}; result 0 means the events were taken.
 */
class Result {
    int result;
    String message;
}

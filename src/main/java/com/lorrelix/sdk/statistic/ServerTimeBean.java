/*
 * Holds the server-time reply and offers package-level getters. data stays null and timestamp
 * stays 0 unless they are set.
 */
package com.lorrelix.sdk.statistic;

/**
 * Server time answer {"result":0,"data":{"timestamp":<seconds>}}.
 */
class ServerTimeBean {

    private int result;
    private Data data;

    int getResult() {
        return result;
    }

    Data getData() {
        return data;
    }

    static class Data {
        private long timestamp;

        long getTimestamp() {
            return timestamp;
        }
    }
}

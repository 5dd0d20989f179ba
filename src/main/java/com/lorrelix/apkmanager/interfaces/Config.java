/*
 * Immutable holder for a single pos string, built through the nested Builder: the chainable setter
 * stores pos, then build copies it into the final field, leaving it null if never set.
 */
package com.lorrelix.apkmanager.interfaces;

public class Config {

    private final String pos;

    private Config(Builder b) {
        pos = b.pos;
    }

    public String getPos() {
        return pos;
    }

    public static class Builder {


        private String pos;

        public Builder setPos(final String pos) {
            this.pos = pos;
            return this;
        }

        public Config build() {
            return new Config(this);
        }

    }

    @Override
    public String toString() {
        return "Config{" +
                "pos='" + pos + '\'' +
                '}';
    }
}

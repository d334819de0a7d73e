/* Stand-in for Google Analytics v4 (com.google.android.gms.analytics): the analytics log level; nothing is logged. */
package com.google.android.gms.analytics;

public final class Logger {

    private int logLevel;

    Logger() {
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public int getLogLevel() {
        return logLevel;
    }
}

// Stand-in for the shared logging library of the host: writes to standard error and output.
package com.zalnono.shared.logging;

public final class Logger {

    private Logger() {
    }

    public static void error(String message, Throwable throwable) {
        System.err.println("ERROR " + message);
        throwable.printStackTrace();
    }

    public static void error(Throwable throwable) {
        error(throwable.getLocalizedMessage(), throwable);
    }

    public static void debug(String message) {
        System.out.println("DEBUG " + message);
    }
}

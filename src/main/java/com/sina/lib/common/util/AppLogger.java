/*
 * Formats messages as "[tag] message" and writes them at debug level to a log4j logger, with
 * helpers that log an exception and selected frames of its stack trace.
 */
package com.sina.lib.common.util;

import java.util.Locale;

import org.apache.log4j.Logger;

public class AppLogger {
    private static AppLogger instance = null;
    private String tag;
    private Logger logger;

    /**
     * Lazily creates the shared "LOGIC" instance on first call, without any locking.
     */
    public static AppLogger getInstance() {
        if (instance == null) {
            instance = new AppLogger("LOGIC");
        }
        return instance;
    }

    public AppLogger(String tag) {
        this.tag = tag;
        this.logger = Logger.getLogger(this.tag);
    }

    public void debug(String tag, String message) {
        // A null tag or message prints as empty text.
        tag = tag == null ? "" : tag;
        message = message == null ? "" : message;

        String msg = String.format("[%s] %s", tag, message);

        logger.debug(msg);
    }

    public void logError(String tag, Throwable ex) {
        // A null exception logs nothing.
        if (ex == null) {
            return;
        }

        debug(tag, ex.toString());
        logStackTrace(tag, ex.getStackTrace());
    }

    /**
     * Frames are logged through the shared instance, not this one, and only when their class name
     * starts with the prefix checked below; a null or empty tag becomes "StackTrace".
     */
    public void logStackTrace(String tag, StackTraceElement... trace) {
        if (tag == null || tag.isEmpty()) {
            tag = "StackTrace";
        }

        if (trace == null) {
            return;
        }

        for (StackTraceElement traceElement : trace) {
            String clazz = traceElement.getClassName();
            if (clazz.startsWith("com.sina.mail")) {
                String method = traceElement.getMethodName();
                String file = traceElement.getFileName();
                int line = traceElement.getLineNumber();

                String errorMsg = String.format(Locale.getDefault(),
                        "at %s.%s(%s:%d)", clazz,
                        method,
                        file,
                        line);

                AppLogger.getInstance().debug(tag, errorMsg);
            }
        }
    }
}

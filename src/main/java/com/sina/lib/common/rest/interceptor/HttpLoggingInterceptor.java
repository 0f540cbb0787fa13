package com.sina.lib.common.rest.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Logs HTTP requests and responses through a {@link LogConfig}, in as much detail as the
 * {@link Level} asks for; okhttp's logging interceptor does the work.
 */
public final class HttpLoggingInterceptor implements Interceptor {

    public enum Level { NONE, BASIC, HEADERS, BODY }

    /**
     * Receives each log line.
     */
    public interface LogConfig {
        void log(String message);

        /**
         * Writes through okhttp's own default logger.
         */
        LogConfig DEFAULT = okhttp3.logging.HttpLoggingInterceptor.Logger.DEFAULT::log;
    }

    private final okhttp3.logging.HttpLoggingInterceptor delegate;

    public HttpLoggingInterceptor(LogConfig logger) {
        delegate = new okhttp3.logging.HttpLoggingInterceptor(logger::log);
    }

    public HttpLoggingInterceptor setLevel(Level level) {
        // Maps by constant name, so Level must keep the same four names as okhttp's Level. An
        // unmatched name throws IllegalArgumentException.
        delegate.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.valueOf(level.name()));
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return delegate.intercept(chain);
    }
}

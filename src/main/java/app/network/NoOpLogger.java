package app.network;

import okhttp3.logging.HttpLoggingInterceptor;

import q.m.c.h;

public final class NoOpLogger implements HttpLoggingInterceptor.Logger {
    public static final NoOpLogger instance = new NoOpLogger();

    @Override
    public final void log(String message) {
        h.e(message, "message");
    }
}

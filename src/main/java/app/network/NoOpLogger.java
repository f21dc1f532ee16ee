/*
 * A logger that discards every message; createClient uses it so the logging interceptor prints
 * nothing.
 */
package app.network;

import okhttp3.logging.HttpLoggingInterceptor;

import kotlin.jvm.internal.Intrinsics;

public final class NoOpLogger implements HttpLoggingInterceptor.Logger {
    public static final NoOpLogger instance = new NoOpLogger();

    @Override
    public final void log(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
    }
}

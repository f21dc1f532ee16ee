/*
 * Function1 over Logger.Fields that logs a held exception's message under "Cause"; UpdateUrlTask
 * attaches it to its error entry.
 */
package com.obroria.vpn.tasks;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import app.logging.Logger;

public final class UrlErrorLog extends Lambda<Unit> implements Function1<Logger.Fields, Unit> {
    private final Exception exception;

    @Override
    public Unit invoke(Logger.Fields fields) {
        // getMessage may return null, and that value is passed on as is.
        fields.put("Cause", this.exception.getMessage());
        return Unit.INSTANCE;
    }

    public UrlErrorLog(Exception exception) {
        super(1);
        this.exception = exception;
    }
}

package com.obroria.vpn.tasks;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import app.logging.Logger;

/**
 * Passes the log string unchanged under the name "log" to the receiver's put method.
 */
public final class DbServerLog extends Lambda<Unit> implements Function1<Logger.Fields, Unit> {
    private final String log;

    @Override
    public Unit invoke(Logger.Fields fields) {
        fields.put("log", this.log);
        return Unit.INSTANCE;
    }

    public DbServerLog(String log) {
        super(1);
        this.log = log;
    }
}

package com.obroria.vpn.tasks;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import o.a.a.b;

/**
 * Passes the log string unchanged under the name "log" to the receiver's a method.
 */
public final class DbServerLog extends Lambda implements Function1<b.b_2, Unit> {
    private final String log;

    @Override
    public Unit invoke(b.b_2 $receiver) {
        $receiver.a("log", this.log);
        return Unit.INSTANCE;
    }

    public DbServerLog(String log) {
        super(1);
        this.log = log;
    }
}

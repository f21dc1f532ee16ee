package com.obroria.vpn.tasks;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import o.a.a.b;

/**
 * Passes only the exception's message under "Cause". getMessage() can be null, and no stack trace
 * is included.
 */
public final class UrlErrorLog extends Lambda implements Function1<b.b_2, Unit> {
    private final Exception exception;

    @Override
    public Unit invoke(b.b_2 $receiver) {
        $receiver.a("Cause", this.exception.getMessage());
        return Unit.INSTANCE;
    }

    public UrlErrorLog(Exception exception) {
        super(1);
        this.exception = exception;
    }
}

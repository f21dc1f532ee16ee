/*
 * Function1 over Logger.Fields that records the held list's size as decimal text under "size";
 * UpdateDBTask attaches it when the server list loads.
 */
package com.obroria.vpn.tasks;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import app.logging.Logger;

public final class DbListSizeLog extends Lambda<Unit> implements Function1<Logger.Fields, Unit> {
    private final List list;

    @Override
    public Unit invoke(Logger.Fields fields) {
        // The size is read when the logger invokes this, not when the object is built.
        fields.put("size", String.valueOf(this.list.size()));
        return Unit.INSTANCE;
    }

    public DbListSizeLog(List list) {
        super(1);
        this.list = list;
    }
}

/*
 * Kotlin one-argument lambda that records a list's size as the string field "list.size" in a
 * Logger field set; the presenter uses it to log how many servers were read.
 */
package app.vpn.main.ui;

import java.util.List;

import app.logging.Logger;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ServerCountLogBlock extends Lambda<Unit> implements Function1<Logger.Fields, Unit> {
    public final List list;

    @Override
    public final Unit invoke(Logger.Fields receiver) {
        receiver.put("list.size", String.valueOf(this.list.size()));
        return Unit.INSTANCE;
    }

    public ServerCountLogBlock(List list) {
        super(1);
        this.list = list;
    }
}

/*
 * Kotlin one-argument lambda that adds the given text under the "log" key to a Logger field set;
 * the presenter passes it when logging server-fetch messages.
 */
package app.vpn.main.ui;

import app.logging.Logger;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class LogMessageBlock extends Lambda<Unit> implements Function1<Logger.Fields, Unit> {
    public final String log;

    @Override
    public final Unit invoke(Logger.Fields receiver) {
        receiver.put("log", this.log);
        return Unit.INSTANCE;
    }

    public LogMessageBlock(String log) {
        super(1);
        this.log = log;
    }
}

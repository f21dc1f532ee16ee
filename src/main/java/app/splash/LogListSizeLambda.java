/*
 * Adds one field, "list.size", to a log record, holding the list's size as decimal text, so a
 * three-element list yields "3"; VipDbReadSuccessConsumer passes it to Logger.info. The size is
 * read when the lambda is invoked, not when it is built.
 */
package app.splash;

import java.util.List;

import app.logging.Logger;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class LogListSizeLambda extends Lambda<Unit> implements Function1<Logger.Fields, Unit> {
    public final List list;

    public LogListSizeLambda(List list) {
        super(1);
        this.list = list;
    }

    @Override // Function1
    public Unit invoke(Logger.Fields receiver) {
        Intrinsics.checkNotNullParameter(receiver, "receiver");
        receiver.put("list.size", String.valueOf(this.list.size()));
        return Unit.INSTANCE;
    }
}

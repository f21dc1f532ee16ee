/*
 * Fills a log record's fields with "Screen" and "Event" from the values given at construction;
 * BaseFragment.logEvent passes one to Logger.info, so a pause under the default tag records Screen
 * BaseFragment and Event onPause.
 */
package app.vip.presenter;

import app.logging.Logger;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ScreenEventLambda extends Lambda<Unit> implements Function1<Logger.Fields, Unit> {
    public final String event;
    public final String screenName;

    public ScreenEventLambda(String screenName, String event) {
        super(1);
        this.screenName = screenName;
        this.event = event;
    }

    @Override // Function1
    public Unit invoke(Logger.Fields receiver) {
        Intrinsics.checkNotNullParameter(receiver, "receiver");
        receiver.put("Screen", this.screenName);
        receiver.put("Event", this.event);
        return Unit.INSTANCE;
    }
}

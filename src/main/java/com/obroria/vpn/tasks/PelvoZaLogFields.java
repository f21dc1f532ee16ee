package com.obroria.vpn.tasks;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import o.a.a.b;

/**
 * Function1 invoked on a b.b_2 receiver. It passes the six ad fields to the receiver's a method as
 * name and value pairs, converting count to a string.
 */
public final class PelvoZaLogFields extends Lambda implements Function1<b.b_2, Unit> {
    private final String title;
    private final String description;
    private final int count;
    private final String clickUrl;
    private final String iconImageUrl;
    private final String fullImageUrl;

    @Override
    public Unit invoke(b.b_2 $receiver) {
        $receiver.a("title", this.title);
        $receiver.a("description", this.description);
        $receiver.a("count", String.valueOf(this.count));
        $receiver.a("clickUrl", this.clickUrl);
        $receiver.a("iconImageUrl", this.iconImageUrl);
        $receiver.a("fullImageUrl", this.fullImageUrl);
        return Unit.INSTANCE;
    }

    public PelvoZaLogFields(String title, String description, int count, String clickUrl, String iconImageUrl, String fullImageUrl) {
        // Passes the function arity 1 to Lambda, matching the single receiver argument.
        super(1);

        this.title = title;
        this.description = description;
        this.count = count;
        this.clickUrl = clickUrl;
        this.iconImageUrl = iconImageUrl;
        this.fullImageUrl = fullImageUrl;
    }
}

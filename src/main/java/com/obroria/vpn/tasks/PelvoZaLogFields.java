package com.obroria.vpn.tasks;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import app.logging.Logger;

/**
 * Function1 invoked on a Logger.Fields receiver. It passes the six ad fields to the receiver's put method as
 * name and value pairs, converting count to a string.
 */
public final class PelvoZaLogFields extends Lambda<Unit> implements Function1<Logger.Fields, Unit> {
    private final String title;
    private final String description;
    private final int count;
    private final String clickUrl;
    private final String iconImageUrl;
    private final String fullImageUrl;

    @Override
    public Unit invoke(Logger.Fields fields) {
        fields.put("title", this.title);
        fields.put("description", this.description);
        fields.put("count", String.valueOf(this.count));
        fields.put("clickUrl", this.clickUrl);
        fields.put("iconImageUrl", this.iconImageUrl);
        fields.put("fullImageUrl", this.fullImageUrl);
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

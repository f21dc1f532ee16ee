package app.splash;

import java.util.List;

import q.g;
import q.m.b.l_2;
import q.m.c.h;
import q.m.c.i_2;

/**
 * Adds the list size as a log field; the size is read when invoked, not when constructed.
 */
public final class LogListSizeLambda extends i_2 implements l_2<o.a.a.b.b_2, g> {
    public final List $list;

    public LogListSizeLambda(List list) {
        super(1);
        this.$list = list;
    }

    @Override // q.m.b.l_2
    public g invoke(o.a.a.b.b_2 receiver) {
        h.e(receiver, "$receiver");
        receiver.a("list.size", String.valueOf(this.$list.size()));
        return g.a;
    }
}

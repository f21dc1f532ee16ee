package app.vpn.main.ui;

import q.m.b.l_2;

/**
 * Log block that records the given message under the key log.
 */
public final class LogMessageBlock extends q.m.c.i_2 implements l_2<o.a.a.b.b_2, q.g> {
    public final String log;

    @Override
    public final q.g invoke(o.a.a.b.b_2 receiver) {
        receiver.a("log", this.log);
        return q.g.a;
    }

    public LogMessageBlock(String str) {
        super(1);
        this.log = str;
    }
}

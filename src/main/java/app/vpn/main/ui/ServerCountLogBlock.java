package app.vpn.main.ui;

import java.util.List;

import q.m.b.l_2;

/**
 * Log block that records only the size of the server list under list.size, not its entries.
 */
public final class ServerCountLogBlock extends q.m.c.i_2 implements l_2<o.a.a.b.b_2, q.g> {
    public final List list;

    @Override
    public final q.g invoke(o.a.a.b.b_2 receiver) {
        receiver.a("list.size", String.valueOf(this.list.size()));
        return q.g.a;
    }

    public ServerCountLogBlock(List list2) {
        super(1);
        this.list = list2;
    }
}

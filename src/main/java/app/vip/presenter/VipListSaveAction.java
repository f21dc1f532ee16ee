package app.vip.presenter;

import app.dao.impl.VipServerDaoImpl;

import com.obroria.vpn.model.db.AppDatabase;

import java.util.List;

public final class VipListSaveAction implements n.b.d0.a {
    public final VipListPresenter presenter;
    public final List vipList;

    public VipListSaveAction(VipListPresenter vipListPresenter, List list) {
        this.presenter = vipListPresenter;
        this.vipList = list;
    }

    @Override // n.b.d0.a
    public final void run() {
        try {
            VipServerDaoImpl vipServerDaoImpl = (VipServerDaoImpl) AppDatabase.companion.getInstance(this.presenter.context).getVipServerDao();
            // replace the stored list, inserting the new one in a transaction
            vipServerDaoImpl.deleteAll();
            List list = this.vipList;
            // deleteAll runs before this transaction opens, so a failed insert leaves the table
            // empty.
            vipServerDaoImpl.__db.b();
            vipServerDaoImpl.__db.c();
            try {
                vipServerDaoImpl.__insertionAdapterOfVipServerEntity.e(list);
                vipServerDaoImpl.__db.l();
            } finally {
                vipServerDaoImpl.__db.g();
            }
        } catch (Exception e) {
            // Errors are handled here, so the action still completes normally.
            // VipSaveCompleteAction then runs as well as onLoadFailed.
            this.presenter.onLoadFailed();
        }
    }
}

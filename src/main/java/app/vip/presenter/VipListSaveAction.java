package app.vip.presenter;

import app.dao.impl.VipServerDaoImpl;

import com.obroria.vpn.model.db.AppDatabase;

import io.reactivex.functions.Action;

import java.util.List;

public final class VipListSaveAction implements Action {
    public final VipListPresenter presenter;
    public final List vipList;

    public VipListSaveAction(VipListPresenter vipListPresenter, List list) {
        this.presenter = vipListPresenter;
        this.vipList = list;
    }

    @Override // Action
    public final void run() throws Exception {
        try {
            VipServerDaoImpl vipServerDaoImpl = (VipServerDaoImpl) AppDatabase.Companion.getInstance(this.presenter.context).vipServerDao();
            // replace the stored list, inserting the new one in a transaction
            vipServerDaoImpl.deleteAll();
            List list = this.vipList;
            // deleteAll runs before this transaction opens, so a failed insert leaves the table
            // empty.
            vipServerDaoImpl.__db.assertNotSuspendingTransaction();
            vipServerDaoImpl.__db.beginTransaction();
            try {
                vipServerDaoImpl.__insertionAdapterOfVipServer.insert(list);
                vipServerDaoImpl.__db.setTransactionSuccessful();
            } finally {
                vipServerDaoImpl.__db.endTransaction();
            }
        } catch (Exception e) {
            // A failed save ends the Completable with the error: VipSaveErrorConsumer logs it and
            // falls back (onLoadFailed), and VipSaveCompleteAction does not also open the main screen.
            throw e;
        }
    }
}

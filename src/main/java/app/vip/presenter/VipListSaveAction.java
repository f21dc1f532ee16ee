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
            List list = this.vipList;
            // deleteAll runs inside this transaction, so a failed insert leaves the old rows.
            vipServerDaoImpl.__db.assertNotSuspendingTransaction();
            vipServerDaoImpl.__db.beginTransaction();
            try {
                vipServerDaoImpl.deleteAll();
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

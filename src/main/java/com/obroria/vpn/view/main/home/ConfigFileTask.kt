/*
 * Runs one of two steps against the owner, which must be a HomePresenter since both steps cast it.
 * In HomePresenter.writeConfigFile, step 0 runs as a Completable action on a new thread. It
 * decodes the config of the server picked in the presenter's serverState and writes it to
 * server.ovpn in the app's files directory. Step 1 runs on the main thread only after step 0
 * completes. It starts a second Completable built the same way from ServerLogTask and adds its
 * subscription to the presenter's disposables.
 */
package com.obroria.vpn.view.main.home

import unnamed.ServerLogTask
import android.os.RemoteException
import android.util.Base64
import app.ui.home.handlers.GeneralErrorConsumer
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException

// Decodes a server's Base64 config text
private fun decodeBase64(text: String) = String(Base64.decode(text, Base64.DEFAULT))

// Step 0 writes the selected server's config to server.ovpn; step 1 schedules the follow-up task
class ConfigFileTask(val step: Int, val owner: Any) : Action {


    override fun run() {


        when (step) {
            0 -> {

                // The file name is fixed, so each run replaces the previous config in the
                // context's private files directory.
                val file = File((owner as HomePresenter).context.filesDir, "server.ovpn")
                if (!file.exists()) {
                    file.createNewFile()
                }
                // FileWriter without the append flag truncates the file, so only the newly decoded
                // config remains.
                val fileWriter = FileWriter(file.absoluteFile)
                val bufferedWriter = BufferedWriter(fileWriter)
                try {
                var config: String? = null
                val state = owner.serverState
                // The vip flag alone picks the source field; the other server field is ignored
                // even when it is set.
                if (state.vip) {
                    // decodeBase64 decodes with Base64.DEFAULT and builds the text with Kotlin's
                    // default UTF-8 charset.
                    config = if (state.vipServer != null && state.vipServer!!.ovpnConfigBase64 != null) decodeBase64(
                        state.vipServer!!.ovpnConfigBase64!!
                    ) else null
                    bufferedWriter.write(config)
                } else {
                    config = if (state.server != null && state.server!!.ovpnConfigBase64 != null) decodeBase64(
                        state.server!!.ovpnConfigBase64!!
                    ) else null
                    bufferedWriter.write(config)
                }
                } finally {
                // Closing in finally flushes the buffered text and closes the FileWriter even when
                // decoding or writing throws. The exception still propagates to writeConfigFile's
                // onError consumer, so step 1 does not run.
                bufferedWriter.close()
                }
            }

            1 -> {

                try {


                    // ServerLogTask step 0 runs on a new thread and step 1 on the main thread
                    // after it completes, with failures passed to GeneralErrorConsumer.
                    val logDisposable =
                        Completable
                            .fromAction(ServerLogTask(0, owner as HomePresenter))
                            .observeOn(
                                AndroidSchedulers.mainThread()
                            )
                            .subscribeOn(
                                Schedulers.newThread()
                            )
                            .subscribe(

                                ServerLogTask(1, owner),
                                GeneralErrorConsumer<Any>(owner)

                            )


                    // The subscription joins the presenter's shared disposables, alongside those
                    // from writeConfigFile and the server loaders.
                    owner.disposables.add(
                        logDisposable
                    )

                } catch (e: IOException) {
                    // The HP5 and HP6 tags tell the IOException and RemoteException cases apart in
                    // the log; both end with the view's generic error.
                    e.printStackTrace()

                    (owner as HomePresenter).logException(
                        owner.context,
                        "HP5",
                        e
                    )
                    owner.view.showError()
                } catch (e2: RemoteException) {
                    e2.printStackTrace()

                    (owner as HomePresenter).logException(
                        owner.context,
                        "HP6",
                        e2
                    )
                    owner.view.showError()
                }

            }
            else -> {
                // Any step other than 0 or 1 throws NullPointerException.
                throw  NullPointerException()
            }

        }


    }

}

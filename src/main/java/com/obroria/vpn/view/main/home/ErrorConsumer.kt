/*
 * Picks a fallback by step when a database query started in HomePresenter.restoreServerConnection
 * fails, logging the Throwable first. Step 0 (stored VIP server) then loads the VIP list. Step 1
 * (stored regular server) loads servers by score. Step 2 (VIP list) shows the no-server view.
 */
package com.obroria.vpn.view.main.home

import io.reactivex.functions.Consumer

class ErrorConsumer<T>(val step: Int, val owner: Any) : Consumer<T> {

    override fun accept(error: T) {


        when (step) {
            0 -> {

                // This is used only as an onError consumer, so error is a Throwable.
                var it = error as Throwable

                (owner as HomePresenter).logThrowable(
                    owner.context,
                    "HP0-2 / Error in get server info from db",
                    it
                )
                HomePresenter.loadVipServers(owner)

            }
            1 -> {

                var it = error as Throwable

                (owner as HomePresenter).logThrowable(
                    owner.context,
                    "HP0-4 / Error in get server info from db",
                    it
                )
                HomePresenter.loadServersByScore(owner)

            }
            2 -> {

                var it = error as Throwable

                (owner as HomePresenter).logThrowable(
                    owner.context,
                    "HP0-6 / Error in get server info from db",
                    it
                )
                owner.view.showNoServer()

            }
            else -> {
                // Any other step throws NullPointerException.
                throw  NullPointerException()
            }

        }



    }

}

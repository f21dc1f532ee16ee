package com.obroria.vpn.model.db

import android.content.Context
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.dao.impl.ServerDaoImpl
import app.dao.impl.VipServerDaoImpl

/**
 * The app's database: the free servers in `server` (keyed by server_name) and the VIP servers in
 * `vip_server` (keyed by Id). The DAO implementations are written by hand, so this class creates
 * its tables itself instead of through Room's generated code. The keys are primary keys, so the
 * DAOs' INSERT OR REPLACE replaces the row stored under the same key.
 * Without generated code Room opens the database through [createOpenHelper], which it marks as
 * deprecated, hence the suppressed warnings.
 */
@Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
class AppDatabase : RoomDatabase() {
    private val serverDao by lazy { ServerDaoImpl(this) }
    private val vipServerDao by lazy { VipServerDaoImpl(this) }

    fun serverDao(): ServerDaoImpl = serverDao

    fun vipServerDao(): VipServerDaoImpl = vipServerDao

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        val callback = object : SupportSQLiteOpenHelper.Callback(VERSION) {
            override fun onCreate(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `server` (`server_name` TEXT NOT NULL, `server_ip` TEXT NOT NULL, `server_score` INTEGER NOT NULL, `server_ping` TEXT NOT NULL, `country_name_long` TEXT NOT NULL, `country_name_short` TEXT NOT NULL, `server_users_number` TEXT NOT NULL, `server_speed` TEXT NOT NULL, `ovpn_config_base64` TEXT NOT NULL, PRIMARY KEY(`server_name`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `vip_server` (`Id` TEXT NOT NULL, `User` TEXT NOT NULL, `Pass` TEXT NOT NULL, `IP` TEXT NOT NULL, `CountryShort` TEXT NOT NULL, `Country` TEXT NOT NULL, `Ping` TEXT NOT NULL, `Speed` TEXT NOT NULL, `OpenVPN_ConfigData_Base64` TEXT NOT NULL, PRIMARY KEY(`Id`))")
                config.callbacks?.forEach { it.onCreate(db) }
            }

            // There is only the first schema version, so there is nothing to migrate.
            override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}

            override fun onOpen(db: SupportSQLiteDatabase) {
                internalInitInvalidationTracker(db)
                config.callbacks?.forEach { it.onOpen(db) }
            }
        }
        return config.sqliteOpenHelperFactory!!.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(callback).build()
        )
    }

    override fun createInvalidationTracker(): InvalidationTracker = InvalidationTracker(this, emptyMap(), emptyMap(), "server", "vip_server")

    override fun clearAllTables() = performClear(false, "server", "vip_server")

    companion object {
        private const val VERSION = 1

        @Volatile
        private var instance: AppDatabase? = null

        /** The one database of the app, opened on first use. */
        @JvmStatic
        fun getInstance(context: Context): AppDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, "obroria_vpn.db") { AppDatabase() }
                .build().also { instance = it }
        }
    }
}

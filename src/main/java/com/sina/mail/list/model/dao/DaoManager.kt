/*
 * Opens "slist.db" once, on first use of the object, through UpgradeOpenHelper, and shares one
 * DaoSession built on its writable database.
 */
package com.sina.mail.list.model.dao

import com.sina.lib.common.BaseApp
import com.sina.mail.list.model.dao.gen.DaoMaster
import com.sina.mail.list.model.dao.gen.DaoSession

object DaoManager {

    private val daoMaster: DaoMaster

    val session: DaoSession

    /**
     * Another name for session.
     */
    val daoSession: DaoSession
        get() = session

    init {
        val devOpenHelper = UpgradeOpenHelper(BaseApp.getInstance(), "slist.db")
        daoMaster = DaoMaster(devOpenHelper.writableDatabase)
        session = daoMaster.newSession()
    }

}

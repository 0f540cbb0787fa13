package com.sina.mail.list.model.dao

// The session holder under the name SlistStore uses; DaoManager.daoSession = DaoManager.session.
typealias DaoSessionStore = DaoManager

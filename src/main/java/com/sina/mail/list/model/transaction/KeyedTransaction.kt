package com.sina.mail.list.model.transaction

import com.sina.lib.common.async.TaskKey

/**
 * A task key that also carries a group key (the slist uuid), so the task manager can list every
 * task of one slist under it and cancel them together with cancelByTag.
 */
class KeyedTransaction(name: String, feature: String, val key: String) : TaskKey(name, feature)

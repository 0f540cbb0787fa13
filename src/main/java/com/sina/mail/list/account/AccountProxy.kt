package com.sina.mail.list.account

import com.sina.mail.list.model.entity.Folder

/**
 * The current account, as [AccountService.getDefaultAccount].
 */
object AccountProxy {
    /**
     * JvmStatic lets Java call AccountProxy.getCurrentAccount() without going through INSTANCE.
     */
    @JvmStatic
    fun getCurrentAccount(): Folder = AccountService.getDefaultAccount()
}

/*
 * On first run, creates the default account, makes sure it has an inbox subject, and records its
 * id as the current account.
 */
package com.sina.mail.list.startup

import com.sina.mail.list.model.slist.AccountRepository
import com.sina.mail.list.model.slist.SubjectRepository
import com.sina.mail.list.model.token.TokenStore

/**
 * 插入默认账户及默认收件箱邮件列表
 */
class DefaultAccountTask : OnetimeCommandCheck(false, null) {

    override fun register(): Boolean {
        if (!super.register()) {
            return false
        }
        // The inserted account's id feeds both later steps, so this insert must come first.
        val defaultAccount = AccountRepository.insertDefaultAccount()
        SubjectRepository.ensureInboxSubject(defaultAccount.id)
        TokenStore.setCurrentAccountId(defaultAccount.id)
        return true
    }

}

package com.sina.mail.list.model.slist

/**
 * Login state, as [AccountRepository.isLoggedIn].
 */
object LoginManager {
    /**
     * Pure delegation with no state of its own, so both names always give the same answer.
     */
    @JvmStatic
    fun isLoggedIn(): Boolean = AccountRepository.isLoggedIn()
}

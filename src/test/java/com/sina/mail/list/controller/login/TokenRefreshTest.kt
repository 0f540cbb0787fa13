/*
 * Registers and logs in one user on the stand's server, stores that account and makes it current,
 * then marks its access token as expired on the server before calling getUser with that token.
 * Passing means the call still returned the user's data and a different token is now stored for
 * the mobile.
 */
package com.sina.mail.list.controller.login

import com.sina.lib.common.BaseApp
import com.sina.mail.list.model.server.ApiManager
import com.sina.mail.list.model.server.pojo.AccountInfo
import com.sina.mail.list.model.slist.AccountRepository
import com.sina.mail.list.model.token.TokenStore
import com.sina.mail.list.AppRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** An expired token (12508) is replaced with one authorized by the stored credentials, and the call is retried. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class TokenRefreshTest {

    companion object {
        @JvmField @ClassRule val stand = LoginFlow.Stand()
        val server = stand.server
    }

    @After
    fun tearDown() = AppRunner.resetProcess()

    @Test
    fun expiredTokenIsRefreshedAndTheCallRetried() {
        server.register("13500000005", "password5")
        val token = AccountRepository.loginWithPassword("13500000005", "password5")
        AccountRepository.saveAccountInfo(AccountInfo(token.userId, "13500000005", "五", null))
        TokenStore.setCurrentAccountId(token.userId)
        server.expired.add(token.accessToken)

        val info = ApiManager.authApi.getUser(token.accessToken).execute().requireData()
        assertEquals("13500000005", info.mobile)
        assertNotEquals(token.accessToken, AccountRepository.getAccountToken("13500000005").accessToken)
    }
}

/*
 * Runs the account repository against a MockWebServer that answers with queued JSON. The first
 * test creates the guest account (id -1), logs in by password, stores account info, switches the
 * current account, and logs out, checking the token and logged-in state after each step. The
 * second test shows that an error code in the reply reaches the caller as SlistException. Because
 * the base URL property is set once for the class, both tests share the server and its response
 * queue.
 */
package com.sina.mail.list.model.slist

import com.sina.lib.common.BaseApp
import com.sina.mail.list.SlistException
import com.sina.mail.list.model.server.pojo.AccountInfo
import com.sina.mail.list.model.token.TokenStore
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Account store, tokens and the account HTTP calls against a local server
 * (ApiManager reads its base URL from the system property "slist.api.baseUrl").
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class AccountRepositoryTest {

    companion object {
        // ApiManager reads the base URL once, so one server serves every test.
        private val server = MockWebServer()

        @JvmStatic
        @BeforeClass
        fun startServer() {
            // The server must start before its URL exists, and the property must be set before
            // ApiManager first reads it.
            server.start()
            System.setProperty("slist.api.baseUrl", server.url("/").toString())
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.shutdown()
        }
    }

    @Test
    fun guestThenLoginThenLogout() {
        val guest = AccountRepository.insertDefaultAccount()
        // The guest account is stored with id -1.
        assertEquals(-1L, guest.id)
        TokenStore.setCurrentAccountId(guest.id)
        assertFalse(AccountRepository.isLoggedIn())
        assertEquals(-1L, AccountRepository.currentAccount.id)

        // An epoch-seconds value one hour ahead of now.
        val expires = System.currentTimeMillis() / 1000 + 3600
        server.enqueue(MockResponse().setBody("""{"r":0,"d":{"access_token":"tok1","expire_in":$expires,"user_id":7}}"""))
        val token = AccountRepository.loginWithPassword("13800000000", "password1")
        assertEquals("tok1", token.accessToken)
        // Takes the one request the login sent, to check which route it went to.
        val request = server.takeRequest()
        assertTrue(request.path, request.path.startsWith("/1/slist/auth?"))
        assertEquals("tok1", AccountRepository.getAccountToken("13800000000").accessToken)
        // Only one response was queued, so the stored token is expected here without a new
        // request.
        assertEquals("tok1", AccountRepository.fetchAccountToken("13800000000", false).accessToken)

        // Two profile images are given, and the second one, "t.jpg", becomes the thumbnail.
        AccountRepository.saveAccountInfo(AccountInfo(7L, "13800000000", "nick", listOf("o.jpg", "t.jpg")))
        TokenStore.setCurrentAccountId(7L)
        assertTrue(AccountRepository.isLoggedIn())
        assertEquals("13800000000", AccountRepository.currentAccount.mobile)
        assertEquals("t.jpg", AccountRepository.currentAccount.thumbnailProfile)
        assertEquals(7L, AccountRepository.findAccountByMobile("13800000000")!!.id)

        AccountRepository.logout("13800000000")
        assertFalse(AccountRepository.isLoggedIn())
        // After logout, the stored token is empty.
        assertEquals("", AccountRepository.getAccountToken("13800000000").accessToken)
    }

    @Test
    fun serverErrorCodeBecomesSlistException() {
        // A 200 reply that carries error code 12507 must fail the login with that code.
        server.enqueue(MockResponse().setBody("""{"r":12507,"d":"wrong password"}"""))
        try {
            AccountRepository.loginWithPassword("13800000000", "bad")
            fail("no exception")
        } catch (e: SlistException) {
            assertEquals(12507, e.code)
        }
    }
}

package com.sina.mail.list.model.slist

import android.util.Base64
import com.sina.lib.common.util.PrefsUtils
import com.sina.mail.crypto.HmacSigner
import com.sina.mail.list.SlistException
import com.sina.mail.list.model.dao.DaoManager
import com.sina.mail.list.model.dao.gen.GDAccountDao
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.server.ApiManager
import com.sina.mail.list.model.server.pojo.AccountInfo
import com.sina.mail.list.model.server.pojo.Token
import com.sina.mail.list.model.token.TokenStore

/**
 * Accounts (the GDAccount table), the current account and the account calls of AccountApi.
 *
 * The guest account has id -1 ([Folder.isUnsaved]); it is inserted once by [insertDefaultAccount]
 * and is current until an account logs in. A logged-in account has the server user id. Tokens are
 * kept per mobile by [TokenStore].
 */
object AccountRepository {

    private const val CLIENT_ID = "YOUR_APP_ID"
    private const val SIGN_KEY = "YOUR_SIGN_KEY"
    private const val REDIRECT_URI = ""
    private const val GUEST_ID = -1L

    /**
     * The DAO is looked up on every use, so it follows DaoManager's current session.
     */
    private val accountDao: GDAccountDao
        get() = DaoManager.session.accountDao

    // ---- accounts ----

    /**
     * The logged-in account, or the guest account.
     */
    val currentAccount: Folder
        get() = findAccountById(TokenStore.getCurrentAccountId()) ?: findAccountById(GUEST_ID) ?: Folder()

    /**
     * currentAccount2 and defaultAccount both return currentAccount.
     */
    val currentAccount2: Folder
        get() = currentAccount

    val defaultAccount: Folder
        get() = currentAccount

    /**
     * The current account when it is not the guest, else null.
     */
    val loggedInAccount: Folder?
        get() = currentAccount.takeIf { !it.isUnsaved }

    fun isLoggedIn(): Boolean = !currentAccount.isUnsaved

    /**
     * Inserts the guest account (id -1) when missing and returns it.
     */
    fun insertDefaultAccount(): Folder {
        // A second call finds the stored guest row and inserts nothing.
        return findAccountById(GUEST_ID) ?: Folder().also { accountDao.insertOrReplace(it) }
    }

    fun findAccountById(id: Long): Folder? = accountDao.load(id)

    /**
     * If several rows share the mobile, the first returned is used.
     */
    fun findAccountByMobile(mobile: String): Folder? =
            accountDao.queryBuilder().where(GDAccountDao.Properties.Mobile.eq(mobile)).list().firstOrNull()

    fun updateAccount(account: Folder) {
        accountDao.update(account)
    }

    /**
     * Stores the server profile as the account row with the user id (avatar: original first,
     * thumbnail last).
     */
    fun saveAccountInfo(info: AccountInfo): Folder {
        val avatar = info.avatar
        // Missing fields become empty strings. With a single avatar entry, original and thumbnail
        // are the same url.
        val account = Folder(info.userId, info.mobile ?: "", info.displayName ?: "",
                avatar?.firstOrNull() ?: "", avatar?.lastOrNull() ?: "")
        // insertOrReplace overwrites the row with the same user id, so logging in again refreshes
        // the profile.
        accountDao.insertOrReplace(account)
        return account
    }

    /**
     * Forgets the token of the mobile; the guest account becomes current again.
     */
    fun logout(mobile: String) {
        // The account row stays in the table; only the current id falls back to the guest.
        TokenStore.removeToken(mobile)
        TokenStore.setCurrentAccountId(GUEST_ID)
    }

    /**
     * Encodes a credential pair (mobile and password, or third-party uid and token) as the server
     * expects it: Base64 of "a:b".
     */
    fun encode(a: String?, b: String?): String =
            Base64.encodeToString("${a ?: ""}:${b ?: ""}".toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

    // ---- tokens ----

    /**
     * The stored token of the mobile, or [Token.EMPTY].
     */
    fun getAccountToken(mobile: String): Token = TokenStore.getToken(mobile)

    /**
     * A fresh token for the mobile, authorized with the credentials of its last password login.
     */
    fun requestToken(mobile: String): Token {
        val authCode = TokenStore.getAuthCode(mobile)
        // With no stored auth code for this mobile, no token can be requested, and this fails as a
        // token error.
        if (authCode.isEmpty()) throw SlistException.generate(SlistException.SLAPI_TOKEN_ERROR, "token error")
        val token = ApiManager.authApi.authorize(CLIENT_ID, authCode, REDIRECT_URI).execute().requireData()
        TokenStore.saveToken(mobile, token)
        return token
    }

    /**
     * The stored token while it is valid (and no refresh is forced), else a fresh one.
     */
    fun fetchAccountToken(accountName: String, forceRefresh: Boolean): Token {
        if (!forceRefresh) {
            val token = getAccountToken(accountName)
            // An invalid stored token, including Token.EMPTY, falls through to a fresh request.
            if (token.isValid) return token
        }
        return requestToken(accountName)
    }

    // ---- account calls ----

    fun loginWithPassword(mobile: String, pwd: String): Token {
        // For example, encode("u", "p") is the Base64 of "u:p", which is "dTpw".
        val authCode = encode(mobile, pwd)
        val token = ApiManager.authApi.authorize(CLIENT_ID, authCode, REDIRECT_URI).execute().requireData()
        // Both are stored only after authorize returns, so a call that throws saves nothing. The
        // auth code lets requestToken renew the token later without the password.
        TokenStore.saveAuthCode(mobile, authCode)
        TokenStore.saveToken(mobile, token)
        return token
    }

    /**
     * Submits the SMS code the server sent for the mobile. For an SMS login (type 3) the answer is
     * an authorization code, exchanged for the mobile's token as a password login's code is.
     */
    fun loginWithVerifyCode(mobile: String, code: String, type: Int): String {
        // A missing answer becomes an empty string.
        val result = ApiManager.authApi.requestVerifyCode(CLIENT_ID, mobile, code, type).execute().data ?: ""
        if (type == 3) {
            // The token is saved first; if authorize throws, the code is not stored either.
            TokenStore.saveToken(mobile, ApiManager.authApi.authorize(CLIENT_ID, result, REDIRECT_URI).execute().requireData())
            TokenStore.saveAuthCode(mobile, result)
        }
        return result
    }

    fun register(mobile: String, pwd: String, code: String): String {
        return ApiManager.authApi.createAccount(CLIENT_ID, mobile, encode(mobile, pwd), code).execute().data ?: ""
    }

    fun resetPassword(mobile: String, pwd: String, code: String): String {
        return ApiManager.authApi.resetPassword(CLIENT_ID, mobile, code, encode(mobile, pwd)).execute().data ?: ""
    }

    fun changePassword(mobile: String, oldPwd: String, newPwd: String): String {
        val token = fetchAccountToken(mobile, false)
        val newCode = encode(mobile, newPwd)
        val result = ApiManager.authApi.changePassword(token.accessToken, encode(mobile, oldPwd), newCode).execute().data ?: ""
        // The new credentials become the stored auth code, so later renewals in requestToken use
        // the new password.
        TokenStore.saveAuthCode(mobile, newCode)
        return result
    }

    /**
     * Binds the current account to the new mobile; its token moves to the new mobile.
     */
    fun changeMobile(newMobile: String, code: String): String {
        val oldMobile = currentAccount.mobile
        // The token is fetched under the old mobile before it moves.
        val token = fetchAccountToken(oldMobile, false)
        val result = ApiManager.authApi.changeMobile(token.accessToken, newMobile, code).execute().data ?: ""
        // The token and auth code are copied to the new mobile before the old entry is removed.
        TokenStore.saveToken(newMobile, token)
        TokenStore.saveAuthCode(newMobile, TokenStore.getAuthCode(oldMobile))
        TokenStore.removeToken(oldMobile)
        return result
    }

    /**
     * Asks the server to send an SMS code to the mobile.
     */
    fun sendVerifyCode(type: Int, mobile: String): String {
        // The timestamp is in seconds and is signed together with the mobile.
        val ts = System.currentTimeMillis() / 1000
        return ApiManager.authApi.verifyMobile(type, CLIENT_ID, mobile, sign(mobile, ts), ts).execute().data ?: ""
    }

    /**
     * Asks the server to send an SMS code to the new mobile of the account of oldMobile.
     */
    fun sendChangeMobileCode(type: Int, mobile: String, oldMobile: String): String {
        val ts = System.currentTimeMillis() / 1000
        return ApiManager.authApi.verifyNewMobile(type, CLIENT_ID, mobile, sign(mobile, ts), ts, oldMobile).execute().data ?: ""
    }

    /**
     * Binds this device (the stored deviceId) to the account that logged in last. With a mobile and
     * SMS code the binding is confirmed for that mobile; without, the existing binding is updated.
     */
    fun bindDevice(mobile: String, code: String): String {
        val deviceId = PrefsUtils.getPref("common_category", "deviceId", "")
        val tokenMobile = if (mobile.isEmpty()) TokenStore.getLastMobile() else mobile
        // With no mobile given, the token of the last-used mobile is used.
        val token = fetchAccountToken(tokenMobile, false)
        val response = if (mobile.isEmpty()) {
            ApiManager.authApi.updateApp(token.accessToken, deviceId, true).execute()
        } else {
            ApiManager.authApi.bindApp(token.accessToken, deviceId, mobile, code, true).execute()
        }
        return response.data ?: ""
    }

    /**
     * The HMAC covers CLIENT_ID, mobile and ts joined in that order with no separator.
     */
    private fun sign(mobile: String, ts: Long): String = HmacSigner.sign("$CLIENT_ID$mobile$ts", SIGN_KEY)
}

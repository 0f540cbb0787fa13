package com.sina.mail.list.model.token

import com.sina.lib.common.util.PrefsUtils
import com.sina.mail.list.model.server.ApiManager
import com.sina.mail.list.model.server.pojo.Token

/**
 * Tokens per mobile and the current account id, kept in SharedPreferences.
 */
object TokenStore {

    /**
     * Every key lives in this one preferences section. Per-mobile keys are a prefix followed by
     * the mobile number, e.g. "token_" plus the number.
     */
    private const val SECTION = "token_store"
    private const val KEY_CURRENT_ACCOUNT = "currentAccountId"
    private const val KEY_LAST_MOBILE = "lastMobile"
    private const val PREFIX_TOKEN = "token_"
    private const val PREFIX_AUTH_CODE = "authCode_"

    /**
     * -1 (the guest account) until an account is set.
     */
    @JvmStatic
    fun getCurrentAccountId(): Long = PrefsUtils.getPref(SECTION, KEY_CURRENT_ACCOUNT, -1L)

    @JvmStatic
    fun setCurrentAccountId(id: Long) {
        PrefsUtils.putPref(SECTION, KEY_CURRENT_ACCOUNT, id)
    }

    /**
     * Stores the token of the mobile; the mobile also becomes [getLastMobile].
     */
    @JvmStatic
    fun saveToken(mobile: String, token: Token) {
        PrefsUtils.putPref(SECTION, PREFIX_TOKEN + mobile, ApiManager.defaultGson.toJson(token))
        // Written after the token, so the last mobile names a mobile whose token was saved.
        // removeToken does not clear it.
        PrefsUtils.putPref(SECTION, KEY_LAST_MOBILE, mobile)
    }

    /**
     * The stored token of the mobile, or [Token.EMPTY].
     */
    @JvmStatic
    fun getToken(mobile: String): Token {
        val json = PrefsUtils.getPref(SECTION, PREFIX_TOKEN + mobile, "")
        // Nothing stored yet: skip Gson and return Token.EMPTY directly.
        if (json.isEmpty()) return Token.EMPTY
        // Gson can return null, e.g. for the JSON text null. That case also maps to Token.EMPTY.
        return ApiManager.defaultGson.fromJson(json, Token::class.java) ?: Token.EMPTY
    }

    @JvmStatic
    fun removeToken(mobile: String) {
        PrefsUtils.removePref(SECTION, PREFIX_TOKEN + mobile)
        // The auth code of the same mobile goes together with its token.
        PrefsUtils.removePref(SECTION, PREFIX_AUTH_CODE + mobile)
    }

    /**
     * The mobile whose token was saved last ("" if none).
     */
    @JvmStatic
    fun getLastMobile(): String = PrefsUtils.getPref(SECTION, KEY_LAST_MOBILE, "")

    /**
     * The encoded credentials a fresh token is requested with (see AccountRepository.requestToken).
     */
    @JvmStatic
    fun saveAuthCode(mobile: String, authCode: String) {
        PrefsUtils.putPref(SECTION, PREFIX_AUTH_CODE + mobile, authCode)
    }

    @JvmStatic
    fun getAuthCode(mobile: String): String = PrefsUtils.getPref(SECTION, PREFIX_AUTH_CODE + mobile, "")
}

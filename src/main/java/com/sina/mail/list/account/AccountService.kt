/*
 * Turns account actions (login, registration, password and mobile changes, device activation and
 * binding, profile and third-party account calls) into keyed asynchronous transactions, and turns
 * their outcomes into EventBus messages. Each public starter builds a TaskKey from an operation
 * name plus an identifying argument and hands a transaction to startTask, passing this object
 * along. When an operation finishes, onComplete or onFailure matches its concrete transaction
 * class and posts a SlistEvent whose type string names the action, with a success flag and, on
 * failure, the exception message. Subscribers therefore learn results only through these event
 * types, never through return values.
 */
package com.sina.mail.list.account

import com.sina.lib.common.async.AsyncOperation
import com.sina.lib.common.async.TaskKey
import com.sina.lib.common.util.PrefsUtils
import com.sina.mail.crypto.HmacSigner
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.model.event.SlistEvent
import com.sina.mail.list.model.server.pojo.Token
import com.sina.mail.list.model.slist.AccountRepository
import com.sina.mail.list.model.transaction.AccountSyncTransaction
import com.sina.mail.list.model.transaction.account.BindDeviceTransaction
import com.sina.mail.list.model.transaction.account.ChangeMobileTransaction
import com.sina.mail.list.model.transaction.account.ChangePasswordTransaction
import com.sina.mail.list.model.transaction.account.DeviceIdTransaction
import com.sina.mail.list.model.transaction.account.MobileAccountFetch
import com.sina.mail.list.model.transaction.account.MobileChange
import com.sina.mail.list.model.transaction.account.PasswordLogin
import com.sina.mail.list.model.transaction.account.PasswordRegister
import com.sina.mail.list.model.transaction.account.ResetPasswordTransaction
import com.sina.mail.list.model.transaction.account.ThirdPartyConnect
import com.sina.mail.list.model.transaction.account.TokenAccountFetch
import com.sina.mail.list.model.transaction.account.UpdateProfileTransaction
import com.sina.mail.list.model.transaction.account.VerifyCodeSend
import com.sina.mail.list.model.transaction.account.VerifyCodeSubmit
import com.sina.mail.list.utils.DeviceInfo
import org.greenrobot.eventbus.EventBus

/**
 * 账户相关服务，单例对象
 */
object AccountService: TaskManager<Token>() {

    /**
     * The singleton itself, as a static field for Java callers.
     */
    @JvmField
    val instance: AccountService = this

    //登录
    fun login(mobile: String, pwd: String) {
        // The same pattern is used by every starter in this object: a TaskKey of an operation name
        // plus an identifying value, here the mobile number, then startTask with a transaction
        // that receives the key, the inputs, this service and a trailing true.
        val key = TaskKey("login", mobile)
        startTask(PasswordLogin(key, mobile, pwd, this, true))
    }

    //注册
    fun register(mobile: String, pwd: String, verifyCode: String) {
        val key = TaskKey("register", mobile)
        startTask(PasswordRegister(key, mobile, pwd, verifyCode, this, true))
    }

    //忘记密码
    fun resetPassword(mobile: String, pwd: String, verifyCode: String) {
        // The key name "forgetPassword" differs from the method name. The matching events use the
        // type "slistForgetPassword".
        val key = TaskKey("forgetPassword", mobile)
        startTask(ResetPasswordTransaction(key, mobile, pwd, verifyCode, this, true))
    }

    //修改密码
    fun changePassword(mobile: String, oldPwd: String, newPwd: String) {
        // The key is named "fixPassword", and its results arrive as "slistFixPassword" events.
        val key = TaskKey("fixPassword", mobile)
        startTask(ChangePasswordTransaction(key, mobile, oldPwd, newPwd, this, true))
    }

    //绑定设备
    fun bindDeviceDefault() {
        // Delegates with empty mobile and verify code, so the task key becomes
        // TaskKey("bindDevice", "") and results still arrive as "slistUpdateApp" events.
        bindDevice("", "")
    }

    fun bindDevice(mobile: String, verifyCode: String) {
        val key = TaskKey("bindDevice", mobile)
        startTask(BindDeviceTransaction(key, mobile, verifyCode, this, true))
    }

    /**
     * 提交验证码
     */
    fun requestVerifyCode(mobile: String, verifyCode: String, type: Int) {
        // Results of this submission are posted under the generic type "slistEvent", not under a
        // verify-code-specific name.
        val key = TaskKey("verifyCode", mobile)
        startTask(VerifyCodeSubmit(key, mobile, verifyCode, type, this, true))
    }

    /**
     * 修改手机号
     */
    fun changeMobile(newMobile: String, verifyCode: String) {
        // Only the new mobile is sent, and it also serves as the key identifier.
        val key = TaskKey("fixMobile", newMobile)
        startTask(ChangeMobileTransaction(key, newMobile, verifyCode, this, true))
    }

    /**
     * 本地尚无 deviceId 时激活设备，提交签名后的设备信息
     */
    fun activeDevice() {
        // A missing preference yields the default "", so a never-stored deviceId and an empty one
        // both trigger activation. Once a non-empty id is stored, the method does nothing.
        val deviceId = PrefsUtils.getPref("common_category", "deviceId", "")
        if (deviceId.isEmpty()) {
            // The key has no identifier, so every activation attempt shares the same key.
            val key = TaskKey("activeDevice", null)
            val encodedData = DeviceInfo.buildDeviceInfoJson()
            // The signature covers exactly the JSON string built above, and both go to the
            // transaction unchanged, so the data must not be altered between these two lines.
            val signature = HmacSigner.sign(encodedData, "YOUR_SIGN_KEY")
            startTask(DeviceIdTransaction(key, encodedData, signature, this, true))
        }
    }

    /**
     * 验证手机号
     */
    fun verifyMobile(type: Int, mobile: String) {
        val key = TaskKey("verifyMobile", mobile)
        startTask(VerifyCodeSend(key, type, mobile, this, true))
    }

    /**
     * 验证新手机号（附带旧手机号）
     */
    fun verifyOldMobile(type: Int, mobile: String, oldMobile: String) {
        // Shares the "verifyMobile" key name with verifyMobile and, on completion or failure, the
        // "slistVerifyMobile" event type, so subscribers cannot tell the two flows apart by type.
        val key = TaskKey("verifyMobile", mobile)
        startTask(MobileChange(key, type, mobile, oldMobile, this, true))
    }

    /**
     * 根据手机号获取账户
     */
    fun getAccount(mobile: String) {
        val key = TaskKey("getAccount", mobile)
        startTask(MobileAccountFetch(key, mobile, this, true))
    }

    /**
     * 获取第三方账户
     */
    fun getThirdAccount(accessToke: String) {
        // The access token itself is the key identifier.
        val key = TaskKey("getThirdAccount", accessToke)
        startTask(TokenAccountFetch(key, accessToke, this, true))
    }

    /**
     * 修改账户信息
     */
    fun updateAccount(mobile: String, nickname: String, profilePath: String) {
        val key = TaskKey("fixAccount", mobile)
        startTask(UpdateProfileTransaction(key, mobile, nickname, profilePath, this, true))
    }

    /**
     * 同步本地账户信息
     */
    fun syncLocalData(account: Folder) {
        // Keyed by account.name2. The result events use "ownLocalData", the same string as the key
        // name.
        val key = TaskKey("ownLocalData", account.name2)
        startTask(AccountSyncTransaction(key, account, this, true))
    }

    /**
     * 本地默认账户
     */
    fun getDefaultAccount(): Folder {
        // Read from the repository on every call, with no caching here. The properties and
        // getCurrentAccount below all funnel through this.
        return AccountRepository.currentAccount2
    }

    /**
     * The default account as a property.
     */
    val defaultAccount: Folder
        /**
         * The JvmName is required because this property's default JVM getter would be
         * getDefaultAccount(), clashing with the function above.
         */
        @JvmName("defaultAccountProperty") get() = getDefaultAccount()

    /**
     * Same value as defaultAccount. Its JVM getter is getMDefaultAccount, so no rename is needed.
     */
    val mDefaultAccount: Folder
        get() = getDefaultAccount()

    /**
     * Same as [getDefaultAccount].
     */
    fun getCurrentAccount(): Folder = getDefaultAccount()

    /**
     * Same as [updateAccount].
     */
    fun updateProfile(mobile: String, nickname: String, profilePath: String) = updateAccount(mobile, nickname, profilePath)

    /**
     * 第三方授权连接
     */
    fun thirdPartyConnect(clientId: String?, connectType: String?, connectCode: String?, authCode: String?, mobile: String?, code: String?) {
        // A null identifier means all third-party connects share one key. All six nullable
        // arguments pass through unchecked.
        val key = TaskKey("third_party_connect", null)
        startTask(ThirdPartyConnect(key, clientId, connectType, connectCode, authCode, mobile, code, this, true))
    }

    override fun onComplete(operation: AsyncOperation<*>) {
        // The superclass handler runs before any event is posted.
        super.onComplete(operation)
        // There is no else branch, so a finished operation of a type not listed here posts
        // nothing. Every listed success carries true and an empty error message.
        when(operation) {
            is PasswordLogin -> {
                val event = SlistEvent("slistLogin", true, "")
                EventBus.getDefault().post(event)
            }
            is PasswordRegister -> {
                val event = SlistEvent("slistRegister", true, "")
                EventBus.getDefault().post(event)
            }
            is DeviceIdTransaction -> {
                val event = SlistEvent("slistActivrDevice", true, "")
                EventBus.getDefault().post(event)
            }
            is VerifyCodeSubmit -> {
                val event = SlistEvent("slistEvent", true, "")
                EventBus.getDefault().post(event)
            }
            is VerifyCodeSend -> {
                val event = SlistEvent("slistVerifyMobile", true, "")
                EventBus.getDefault().post(event)
            }
            is MobileChange-> {
                val event = SlistEvent("slistVerifyMobile", true, "")
                EventBus.getDefault().post(event)
            }
            is BindDeviceTransaction -> {
                val event = SlistEvent("slistUpdateApp", true, "")
                EventBus.getDefault().post(event)
            }
            is ResetPasswordTransaction-> {
                val event = SlistEvent("slistForgetPassword", true, "")
                EventBus.getDefault().post(event)
            }
            is ChangePasswordTransaction -> {
                val event = SlistEvent("slistFixPassword", true, "")
                EventBus.getDefault().post(event)
            }
            is ChangeMobileTransaction-> {
                val event = SlistEvent("slistFixMobile", true, "")
                EventBus.getDefault().post(event)
            }
            is MobileAccountFetch -> {
                val event = SlistEvent("slistGetAccount", true, "")
                EventBus.getDefault().post(event)
            }
            is UpdateProfileTransaction -> {
                val event = SlistEvent("slistFixAccount", true, "")
                EventBus.getDefault().post(event)
            }
            is AccountSyncTransaction -> {
                val event = SlistEvent("ownLocalData", true, "")
                EventBus.getDefault().post(event)
            }
            is ThirdPartyConnect -> {
                // Only ThirdPartyConnect and TokenAccountFetch pass operation.result on to
                // subscribers. Every other success event carries an empty string.
                val event = SlistEvent("thirdpartyAuth", true, operation.result)
                EventBus.getDefault().post(event)
            }
            is TokenAccountFetch -> {
                val event = SlistEvent("slistGetThirdAccount", true, operation.result)
                EventBus.getDefault().post(event)
            }
        }
    }

    override fun onFailure(operation: AsyncOperation<*>, e: Exception?): Boolean {
        // Null exceptions and exceptions without a message both give "", so the message argument
        // is never null.
        val message = e?.message?:""
        // The type strings mirror onComplete one to one, so a subscriber can handle success and
        // failure for an action in one place by checking the flag.
        when(operation) {
            is PasswordLogin -> {
                val event = SlistEvent("slistLogin", false, "",message)
                EventBus.getDefault().post(event)
            }
            is PasswordRegister -> {
                val event = SlistEvent("slistRegister", false, "",message)
                EventBus.getDefault().post(event)
            }
            is DeviceIdTransaction -> {
                val event = SlistEvent("slistActivrDevice", false, "",message)
                EventBus.getDefault().post(event)
            }
            is VerifyCodeSubmit -> {
                val event = SlistEvent("slistEvent", false, "",message)
                EventBus.getDefault().post(event)
            }
            is VerifyCodeSend -> {
                val event = SlistEvent("slistVerifyMobile", false, "",message)
                EventBus.getDefault().post(event)
            }
            is MobileChange-> {
                val event = SlistEvent("slistVerifyMobile", false, "",message)
                EventBus.getDefault().post(event)
            }
            is BindDeviceTransaction -> {
                val event = SlistEvent("slistUpdateApp", false, "",message)
                EventBus.getDefault().post(event)
            }
            is ResetPasswordTransaction-> {
                val event = SlistEvent("slistForgetPassword", false, "",message)
                EventBus.getDefault().post(event)
            }
            is ChangePasswordTransaction -> {
                val event = SlistEvent("slistFixPassword", false, "",message)
                EventBus.getDefault().post(event)
            }
            is ChangeMobileTransaction-> {
                val event = SlistEvent("slistFixMobile", false, "",message)
                EventBus.getDefault().post(event)
            }
            is MobileAccountFetch -> {
                val event = SlistEvent("slistGetAccount", false, "",message)
                EventBus.getDefault().post(event)
            }
            is UpdateProfileTransaction -> {
                val event = SlistEvent("slistFixAccount", false, "",message)
                EventBus.getDefault().post(event)
            }
            is AccountSyncTransaction -> {
                val event = SlistEvent("ownLocalData", false, "",message)
                EventBus.getDefault().post(event)
            }
            is ThirdPartyConnect -> {
                // Here the exception object itself, possibly null, is passed in the data position
                // where other failures pass "".
                val event = SlistEvent("thirdpartyAuth", false, e,message)
                EventBus.getDefault().post(event)
            }
            is TokenAccountFetch -> {
                val event = SlistEvent("slistGetThirdAccount", false, e,message)
                EventBus.getDefault().post(event)
            }
        }
        // True is returned for every operation, including types with no branch above.
        return true
    }

}

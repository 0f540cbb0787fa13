/*
 * Sets up analytics, startup tasks and the default event bus in the main process, then follows
 * every activity's lifecycle to track the resumed activity and to ask for the protect password
 * after a return to the foreground. onActivityStarted sets needCheck on a start from zero,
 * onActivityResumed acts on it once, and onActivityStopped lowers the count and notes
 * configuration changes. ModelProvider gives the task manager the default account.
 */
package com.sina.mail.list

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.sina.lib.common.BaseApp
import com.sina.lib.common.async.ExecutorProvider
import com.sina.lib.common.async.TaskInfo
import com.sina.lib.common.async.TaskManager
import com.sina.lib.common.util.PrefsUtils
import com.sina.mail.list.account.AccountService
import com.sina.mail.list.controller.login.LoginActivity
import com.sina.mail.list.controller.setting.PasswordProtectActivity
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.startup.DefaultAccountTask
import com.sina.mail.list.startup.StartupSessionCheck
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.SubscriberExceptionEvent
import org.greenrobot.eventbus.ThreadMode

class SlistApp : BaseApp(), Application.ActivityLifecycleCallbacks {
    var currentActivity: Activity? = null
        private set

    /**
     * Activities started and not yet stopped; going from A to B starts B before A stops, so the
     * count moves 1 to 2 to 1 and reaches zero only when the app leaves the foreground.
     */
    private var mStartedActivityCount: Int = 0
    /**
     * check password at startup
     */
    private var needCheck: Boolean = false
    /** The last stop was for a configuration change, which starts the activity again at once. */
    private var changingConfigurations: Boolean = false

    override fun onCreate() {
        super.onCreate()
        // Other processes of the app skip all setup below, including activity tracking.
        if (isMainProcess()) {
            // 禁止Log
            UMConfigure.setLogEnabled(false)
            // 对日志加密
            UMConfigure.setEncryptEnabled(true)
            //异常捕获
            MobclickAgent.setCatchUncaughtExceptions(true)
            //初始化
            UMConfigure.init(
                this,
                "YOUR_UMENG_APP_KEY",
                "MJ5",
                UMConfigure.DEVICE_TYPE_PHONE,
                ""
            )


            registerActivityLifecycleCallbacks(this)
            DefaultAccountTask().register()
            TaskManager.getInstance()
                .setAccountGetter(ModelProvider)

            val conf = EventBus.builder()
                .logNoSubscriberMessages(true)
                .sendNoSubscriberEvent(false)
            // installDefaultEventBus must run before any EventBus.getDefault() call, since
            // EventBus throws if a default instance already exists; registering this lets
            // onEventException receive subscriber failures.
            conf.installDefaultEventBus().register(this)
            StartupSessionCheck().register()
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventException(event: SubscriberExceptionEvent) {
        // EventBus posts this event when a subscriber method throws, so such failures are sent to
        // analytics as errors.
        MobclickAgent.reportError(this, event.throwable)
    }


    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {

    }

    /**
     * The first activity started from a zero count marks a return to the foreground, unless the
     * count fell to zero for a configuration change; only then is a stored protect password checked.
     */
    override fun onActivityStarted(activity: Activity?) {
        if (mStartedActivityCount == 0 && !changingConfigurations) {
            if ("" != PrefsUtils.getPref("common_category", "protect_password", "")) {
                needCheck = true
                // A LoginActivity in loginMode 1 is exempt from the password check.
                if (activity is LoginActivity) {
                    needCheck = activity.loginMode != 1
                }
            }
        }
        ++mStartedActivityCount
    }

    override fun onActivityResumed(activity: Activity?) {
        this.currentActivity = activity
        // Example: coming back from the background, an activity starts (count 0 to 1, needCheck
        // true) and resumes, which opens PasswordProtectActivity and clears the flag, so that
        // activity's own resume opens nothing more.
        if (needCheck && activity !is PasswordProtectActivity) {

            currentActivity?.startActivity(
                PasswordProtectActivity.newIntent(this, 1)
            )
            currentActivity?.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            needCheck = false
        }
    }

    override fun onActivityPaused(activity: Activity?) {

    }

    override fun onActivityStopped(activity: Activity?) {
        // A stop cancels any check that no resume has acted on yet.
        needCheck = false
        // A rotation stops and restarts the only activity, dropping the count to zero; this flag
        // keeps that restart from counting as a return.
        changingConfigurations = activity?.isChangingConfigurations == true
        --mStartedActivityCount
        if (mStartedActivityCount <= 0) {
            onAllActivitiesStopped()
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {

    }

    override fun onActivityDestroyed(activity: Activity?) {

    }

    private fun onAllActivitiesStopped() {

    }

    /**
     * getExecutor looks up the default account on each call rather than keeping one.
     */
    private object ModelProvider : ExecutorProvider{
        override fun getExecutor(): TaskInfo {
            return getDefaultAccount()
        }

        /**
         * Returns the default account from AccountService, typed as Folder, which the task manager
         * receives as its TaskInfo.
         */
        fun getDefaultAccount() : Folder{
            return AccountService.instance.getDefaultAccount()
        }
    }

    /**
     * The activity last resumed, in call form.
     */
    fun currentActivity(): Activity? = currentActivity

    fun activity(): Activity? = currentActivity

    companion object {

        /**
         * Casts BaseApp's stored instance, so it throws if that instance is null or not a
         * SlistApp.
         */
        @JvmStatic
        val app: SlistApp
            get() = BaseApp.getInstance() as SlistApp

        val instance: SlistApp
            /**
             * JvmName renames this getter so that on the JVM it does not clash with getInstance()
             * below, which returns the same object.
             */
            @JvmName("instanceProperty") get() = app

        fun getInstance(): SlistApp = app
    }


}

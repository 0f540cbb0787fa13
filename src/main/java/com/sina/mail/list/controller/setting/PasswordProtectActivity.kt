/*
 * Runs a passcode screen whose behaviour comes from a mode int in the launching intent: set a new
 * code, unlock, change the stored code, or delete it. Keys arrive only through onText, which
 * advances the star rating view and passes each character to handleInput. handleInput fills
 * password, and when setting a code also confirmPassword, until each reaches starCount characters,
 * then compares it with the other entry or the stored preference. A fingerprint success through
 * the FingerprintHelper callbacks takes the same success path as a correct typed code. The fields
 * type, password and confirmPassword are shared by all these paths and are reset by onNewIntent,
 * switchToNewPassword and the delayed clears after a mismatch.
 */
package com.sina.mail.list.controller.setting

import android.content.Context
import android.content.Intent
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.support.v7.widget.AppCompatTextView
import android.util.Log
import android.view.View
import android.widget.Toast
import com.sina.lib.common.BaseActivity
import com.sina.lib.common.util.PrefsUtils
import com.sina.mail.list.R
import com.sina.mail.list.model.slist.LoginManager
import com.sina.mail.list.utils.fingerprint.FingerprintHelper
import com.sina.mail.list.view.CustomeKeyboardView
import com.sina.mail.list.view.ImageRatingView

class PasswordProtectActivity : BaseActivity(), FingerprintHelper.Callback {

    companion object {
        // Modes passed in through TYP_KEY
        private const val START_PASSWORD = 0
        private const val START_UNLOCK = 1
        private const val START_CHANGE = 2
        private const val START_DELETE = 3
        /**
         * Set only by switchToNewPassword once the old code checks out in change mode; it then
         * follows the same two-entry flow as START_PASSWORD but saves without enabling fingerprint
         * or offering to share.
         */
        private const val NEW_PASSWORD = 4
        private const val TYP_KEY = "TYP_KEY"

        @JvmStatic
        fun newIntent(context: Context, type: Int): Intent {
            return Intent(context, PasswordProtectActivity::class.java).apply {
                putExtra(TYP_KEY, type)
            }
        }
    }

    val TAG: String = PasswordProtectActivity::class.java.simpleName

    var type = START_PASSWORD
        private set
    /**
     * Length of a complete code, read from a resource in onCreate; onText also uses it to cap the
     * rating view, so every entry stops at exactly this many characters.
     */
    var starCount = 0
        private set
    private var vibrator: Vibrator? = null
    private var fingerprintManager: FingerprintHelper? = null
    /**
     * password holds the first entry or the code being checked; confirmPassword is filled only in
     * the setting modes, and only after password already has starCount characters.
     */
    private var password = ""
    private var confirmPassword = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra falls back to START_PASSWORD.
        type = intent.getIntExtra(TYP_KEY, START_PASSWORD)
        starCount = resources.getInteger(R.integer.rating_star_count)
        setContentView(R.layout.activity_password_protect)
        findViewById<CustomeKeyboardView>(R.id.kb_password).apply {
            // Of the keyboard listener callbacks, only onText acts, so this layout must deliver
            // its keys as text.
            keyboard = Keyboard(this@PasswordProtectActivity, R.xml.keyboard, R.style.AppTheme)
        }
        setupTitle()
        setupListeners()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The activity can be reused with a new mode, so the mode is read again and both entries,
        // the error text and the stars are cleared to start from zero.
        if (intent != null) type = intent.getIntExtra(TYP_KEY, START_PASSWORD)
        setupTitle()
        password = ""
        confirmPassword = ""
        findViewById<AppCompatTextView>(R.id.tv_error).text = ""
        findViewById<ImageRatingView>(R.id.rb_password).rating = 0f
    }

    override fun onResume() {
        super.onResume()
        // Fetched on each resume, so fingerprint authentication is requested again every time the
        // screen comes back.
        vibrator = application.getSystemService(VIBRATOR_SERVICE) as Vibrator
        fingerprintManager = FingerprintHelper.getInstance(this)
        if (fingerprintManager!!.isAvailable()) {
            // Defaults to true, so when the preference was never written fingerprint is allowed;
            // only the three verification modes start authentication.
            val isPermitFingerpr = PrefsUtils.getPref("common_category", "enable_fingerpr", true)
            if (!isPermitFingerpr) return
            when (type) {
                START_UNLOCK, START_CHANGE, START_DELETE -> {
                    fingerprintManager!!.authenticate(this)
                }
            }
        }
    }

    private fun setupTitle() {
        when (type) {
            START_PASSWORD -> {
                findViewById<AppCompatTextView>(R.id.tv_title).setText(R.string.input_password)
            }
            START_UNLOCK -> {
                findViewById<AppCompatTextView>(R.id.tv_title).setText(R.string.input_password)
                // With cancel hidden here and back and cancel doing nothing in START_UNLOCK, this
                // mode closes only on a correct code, a fingerprint success or onStop.
                findViewById<AppCompatTextView>(R.id.tv_cancel).visibility = View.GONE
            }
            START_CHANGE, START_DELETE -> {
            }
        }
    }

    /**
     * super.onBackPressed is not called, so back closes the screen only in the listed modes.
     */
    override fun onBackPressed() {
        when (type) {
            START_PASSWORD, START_CHANGE, START_DELETE, NEW_PASSWORD -> {
                finish()
            }
            START_UNLOCK -> {
            }
        }
    }

    private fun setupListeners() {
        // Removes one star when any is shown and drops the last character from confirmPassword if
        // it has one, else from password. Example with starCount 4: password "1234",
        // confirmPassword "56", two stars; delete leaves "5" and one star.
        findViewById<AppCompatTextView>(R.id.tv_delete).setOnClickListener {
            val rb = findViewById<ImageRatingView>(R.id.rb_password)
            if (rb.rating > 0) {
                rb.rating += -1f
                if (confirmPassword.length > 0) {
                    confirmPassword = confirmPassword.substring(0, confirmPassword.length - 1)
                } else if (password.length > 0) {
                    password = password.substring(0, password.length - 1)
                }
            }
        }
        findViewById<AppCompatTextView>(R.id.tv_cancel).setOnClickListener {
            when (type) {
                START_PASSWORD, START_CHANGE, START_DELETE, NEW_PASSWORD -> finish()
                START_UNLOCK -> {
                }
            }
        }
        findViewById<CustomeKeyboardView>(R.id.kb_password).setOnKeyboardActionListener(object : KeyboardView.OnKeyboardActionListener {
            override fun onPress(primaryCode: Int) {
            }

            override fun onRelease(primaryCode: Int) {
            }

            override fun swipeLeft() {
            }

            override fun swipeRight() {
            }

            override fun swipeDown() {
            }

            override fun onKey(primaryCode: Int, keyCodes: IntArray?) {
            }

            override fun swipeUp() {
            }

            override fun onText(text: CharSequence?) {
                // Empty text is ignored; the star count is raised before handleInput, which may
                // reset it to zero, and keys beyond starCount stars are dropped.
                if ("" == text) return
                val rb = findViewById<ImageRatingView>(R.id.rb_password)
                if (rb.rating < starCount) {
                    rb.rating += 1f
                    handleInput(text)
                }
            }
        })
    }

    private fun handleInput(str: CharSequence?) {
        findViewById<AppCompatTextView>(R.id.tv_error).text = ""
        when (type) {
            START_PASSWORD, NEW_PASSWORD -> {
                // Example with starCount 4: keys 1, 2, 3, 4 give password "1234", the stars reset
                // and the title asks again; the next four keys go to confirmPassword.
                if (password.length < starCount) {
                    password = password + str.toString()
                    if (password.length == this@PasswordProtectActivity.starCount) {
                        findViewById<ImageRatingView>(R.id.rb_password).rating = 0f
                        findViewById<AppCompatTextView>(R.id.tv_title).setText(R.string.input_password_again)
                    }
                } else {
                    confirmPassword += str.toString()
                    if (confirmPassword.length == starCount) {
                        // A match is saved under protect_password; only START_PASSWORD then
                        // enables fingerprint and offers to share the code before finishing.
                        if (confirmPassword == password) {
                            PrefsUtils.putPref("common_category", "protect_password", confirmPassword)
                            if (type == START_PASSWORD) {
                                enableFingerprint()
                                sharePassword(confirmPassword)
                            }
                            finish()
                        } else {
                            findViewById<AppCompatTextView>(R.id.tv_title).setText(R.string.input_password)
                            findViewById<AppCompatTextView>(R.id.tv_error).setText(R.string.diff_error)
                            vibrator?.vibrate(500)
                            // 双密码不同，密码框自动清除。
                            Handler().postDelayed({
                                findViewById<ImageRatingView>(R.id.rb_password).rating = 0f
                                password = ""
                                confirmPassword = ""
                            }, 500)
                        }
                    }
                }
            }
            START_UNLOCK -> {
                findViewById<AppCompatTextView>(R.id.tv_error).text = ""
                if (password.length < starCount) {
                    password = password + str.toString()
                    if (password.length == starCount) {
                        // Compared with the stored code, using "" when none is saved.
                        if (password == PrefsUtils.getPref("common_category", "protect_password", "")) {
                            finish()
                        } else {
                            // 对比旧密码错误，密码框自动清除。
                            vibrator?.vibrate(500)
                            // Until this runs the stars equal starCount, so onText drops keys
                            // typed during the 500 ms wait.
                            Handler().postDelayed({
                                password = ""
                                findViewById<ImageRatingView>(R.id.rb_password).rating = 0f
                                findViewById<AppCompatTextView>(R.id.tv_error).setText(R.string.error_password)
                            }, 500)
                        }
                    }
                }
            }
            START_CHANGE -> {
                findViewById<AppCompatTextView>(R.id.tv_error).text = ""
                if (password.length < starCount) {
                    password = password + str.toString()
                    if (password.length == starCount) {
                        if (password == PrefsUtils.getPref("common_category", "protect_password", "")) {
                            // Moves into NEW_PASSWORD, so later keys go through the setting
                            // branch.
                            switchToNewPassword()
                        } else {
                            // 对比旧密码错误，密码框自动清除。
                            vibrator?.vibrate(500)
                            Handler().postDelayed({
                                password = ""
                                findViewById<ImageRatingView>(R.id.rb_password).rating = 0f
                                findViewById<AppCompatTextView>(R.id.tv_error).setText(R.string.error_password)
                            }, 500)
                        }
                    }
                }
            }
            START_DELETE -> {
                findViewById<AppCompatTextView>(R.id.tv_error).text = ""
                if (password.length < starCount) {
                    password = password + str.toString()
                    if (password.length == starCount) {
                        if (password == PrefsUtils.getPref("common_category", "protect_password", "")) {
                            deletePassword()
                        } else {
                            // 对比旧密码错误，密码框自动清除。
                            vibrator?.vibrate(500)
                            Handler().postDelayed({
                                password = ""
                                findViewById<ImageRatingView>(R.id.rb_password).rating = 0f
                                findViewById<AppCompatTextView>(R.id.tv_error).setText(R.string.error_password)
                            }, 500)
                        }
                    }
                }
            }
        }
    }

    /**
     * 切换输入新密码。
     */
    private fun switchToNewPassword() {
        findViewById<AppCompatTextView>(R.id.tv_title).setText(R.string.input_new_password)
        findViewById<ImageRatingView>(R.id.rb_password).rating = 0f
        type = NEW_PASSWORD
        // confirmPassword is not touched here since change mode never writes it.
        password = ""
    }

    /**
     * 开启指纹功能。
     */
    private fun enableFingerprint() {
        // fingerprintManager is assigned in onResume, before any key can reach handleInput; the
        // preference is written only when the hardware reports available.
        if (fingerprintManager!!.isAvailable()) {
            PrefsUtils.putPref("common_category", "enable_fingerpr", true)
        }
    }

    /**
     * 分享密码。
     */
    private fun sharePassword(password: String) {
        // Sharing is skipped when logged in; otherwise a chooser opens for an ACTION_SEND whose
        // text includes the new code.
        if (LoginManager.isLoggedIn()) return
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "喵记app密码保护")
        shareIntent.putExtra(Intent.EXTRA_TEXT, "我们强烈建议您把密码发送到\u2f83\u2f30邮箱做记录! 一旦忘记密码就没任何方法使\u2f64喵记了! 密码:" + password)
        shareIntent.type = "plain/text"
        startActivity(Intent.createChooser(shareIntent, "请选择邮件发送软件"))
    }

    override fun onSucceeded() {
        // 指纹验证成功
        Log.e(TAG, "验证指纹成功")
        // Mirrors the success branches of handleInput for the three verification modes; any other
        // mode is ignored.
        when (type) {
            START_UNLOCK -> finish()
            START_CHANGE -> switchToNewPassword()
            START_DELETE -> deletePassword()
        }
    }

    /**
     * 删除密码
     */
    private fun deletePassword() {
        // Removes the stored code, shows a short toast and closes the screen.
        PrefsUtils.removePref("common_category", "protect_password")
        Toast.makeText(this, "密码删除成功", Toast.LENGTH_SHORT).show()
        finish()
    }

    override fun onAuthenticateStart() {
    }

    override fun onFailed() {
        // 验证指纹失败
        Log.e(TAG, "验证指纹失败")
    }

    override fun onError(code: Int, reason: String) {
        Log.e(TAG, "验证指纹失败" + reason)
    }

    override fun onCancel() {
        Log.e(TAG, "取消")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the helper reference and stops any vibration still running.
        fingerprintManager = null
        vibrator?.cancel()
    }

    override fun onStop() {
        super.onStop()
        // The screen finishes whenever it is no longer visible, so every mode, unlock included,
        // starts again from a fresh launch.
        finish()
    }

}

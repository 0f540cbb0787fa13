/*
 * Shows a login prompt dialog over the current activity. It is built from the given title, message
 * and optional button labels, and the task releases itself once the user answers. The dialog
 * cannot be dismissed by back or outside touches, so one of its buttons must be pressed. If the
 * current activity is not a BaseActivity, no dialog appears and the task is released with false.
 */
package com.sina.mail.list.startup

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.sina.lib.common.BaseActivity
import com.sina.lib.common.task.ManagedTask
import com.sina.mail.list.R
import com.sina.mail.list.SlistApp
import com.sina.mail.list.controller.login.LoginActivity
import com.sina.mail.list.model.entity.Folder
import com.sina.mail.list.account.AccountService

/**
 * 登录提示框
 * 未登录的情况下，显示提示框。
 */
class LoginTipsTask(
        private val tipsTitle: String,
        private val tipsMsg: String,
        private val confirmText: String? = null,
        private val cancelText: String? = null,
        private val showDialog: Boolean = true,
        account: Folder? = null,
        private val onConfirm: (() -> (Unit))? = null
): ManagedTask(singleton = true, name = "") {

    /**
     * Resolved once at construction. A null argument falls back to the default account at that
     * moment.
     */
    private val account = account?:AccountService.getDefaultAccount()

    /**
     * showDialog 为 true 时显示登录提示对话框，否则直接结束
     */
    override fun register(): Boolean {
        if (!super.register()) {
            return false
        }
        if (showDialog) {
            showTipsDialog()
        }
        else {
            release(true)
        }
        return true
    }

    /**
     * 账户未处于 isUnsaved 状态时返回 true；否则显示提示框并返回 false
     */
    fun needsLogin(): Boolean {
        // When the account is unsaved, register's own result is ignored and false is returned
        // either way.
        return if (!account.isUnsaved) true else { register(); false; }
    }


    private fun showTipsDialog() {
        val activity = SlistApp.getInstance().currentActivity()
        if (activity is BaseActivity) {
            val builder = MaterialDialog.Builder(activity)
                    .title(tipsTitle)
                    .content(tipsMsg)
                    .positiveText(R.string.login)
                    .negativeText(R.string.cancel)
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .onAny(MaterialDialog.SingleButtonCallback { _, action ->
                        when (action) {
                            // onConfirm runs on the positive (confirm) button, which also opens
                            // the login screen.
                            DialogAction.POSITIVE -> {
                                activity.startActivity(LoginActivity.createIntent(activity))
                                onConfirm?.invoke()
                            }
                            else -> {}
                        }
                        // Runs after either button, since cancelable(false) and
                        // canceledOnTouchOutside(false) leave the buttons as the only way out.
                        release(true)
                    })
            // Custom labels are applied after the resource defaults, so they replace
            // R.string.login or R.string.cancel only when given.
            if (confirmText != null) {
                builder.positiveText(confirmText)
            }
            if (cancelText != null) {
                builder.negativeText(cancelText)
            }
            // Hands the shown dialog to the activity as its current dialog.
            activity.setCurrentDialog(builder.show())
        } else {
            release(false)
        }
    }
}

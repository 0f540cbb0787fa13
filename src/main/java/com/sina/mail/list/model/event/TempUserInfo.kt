package com.sina.mail.list.model.event

/**
 * Mobile, password and verify code carried from the third-party bind screens back to the login
 * screen.
 */
class TempUserInfo(
        val mobile: String?,
        val password: String?,
        val verifyCode: String?
)

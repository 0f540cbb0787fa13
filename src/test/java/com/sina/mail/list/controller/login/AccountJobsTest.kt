/*
 * Covers the main account tasks from the app's launcher against the SlistServer that
 * LoginFlow.Stand serves for the class. These are password login, input checks that must not reach
 * the server, registration with the terms link, password reset, password change, nickname change
 * and logout. Tests move through the screens with LoginFlow helpers, which wait for server calls
 * and follow each started activity. They then check both the server's user record and
 * AccountService's default account. The process is reset after each test while registered users
 * stay on the shared server, so each test uses its own number.
 */
package com.sina.mail.list.controller.login

import android.app.Instrumentation
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.sina.mail.list.AppRunner
import com.sina.mail.list.R
import com.sina.mail.list.account.AccountService
import com.sina.mail.list.controller.MainActivity
import com.sina.mail.list.controller.setting.SettingActivity
import com.sina.mail.list.model.slist.AccountRepository
import com.sina.mail.list.model.slist.SlistStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The account steps from the app's start against the sign-in stand-in: log in (and the input
 * checks), register, reset and change the password, nickname, log out.
 */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    /**
     * server is the same instance Stand dispatches requests to, so tests can seed users before
     * acting and inspect them afterwards.
     */
    companion object {
        @JvmField @ClassRule val stand = LoginFlow.Stand()
        val server = stand.server
    }

    @After
    fun tearDown() = AppRunner.resetProcess()

    @Test
    fun logInLandsOnMainWithTheAccount() {
        server.register("13800000001", "password1").nickname = "小明"
        val main = LoginFlow.logIn("13800000001", "password1")
        assertTrue(main is MainActivity)

        val account = AccountService.getDefaultAccount()
        assertEquals(server.users.getValue("13800000001").id, account.id)
        assertEquals("小明", account.nickname)
        // The first login from this device records exactly one device, and no SMS step appears.
        assertEquals(1, server.users.getValue("13800000001").devices.size)
        // After login the account already has at least one list.
        assertTrue(SlistStore.listSlists(account.id).isNotEmpty())
        AppRunner.click(main, R.id.icMainTitleLeft)
        // Tapping the title avatar opens settings, whose rows include the nickname.
        assertTrue(AppRunner.screen(LoginFlow.next(main)).any { it.contains("小明") })
    }

    @Test
    fun emptyMobileAndShortPasswordAreRefused() {
        val login = LoginFlow.openLogin()
        // The request count is taken before typing. If it is unchanged at the end, neither
        // rejected input reached the server.
        val requests = stand.web.requestCount
        LoginFlow.type(login, "", "password1")
        AppRunner.click(login, R.id.btn_login)
        assertEquals("手机号不能为空！", login.findViewById<EditText>(R.id.input_account).error)
        LoginFlow.type(login, "13800000002", "short")
        AppRunner.click(login, R.id.btn_login)
        // The five-character password is refused on the device, and the error is set on the
        // password field rather than shown as a toast.
        assertEquals("密码错误！", login.findViewById<EditText>(R.id.input_password).error)
        assertEquals(requests, stand.web.requestCount)
    }

    @Test
    fun registerThenLogsInAutomatically() {
        val login = LoginFlow.openLogin()
        AppRunner.click(login, R.id.link_signup)
        val verify = LoginFlow.enterMobile(LoginFlow.next(login), "13900000009")

        val deal = verify.findViewById<TextView>(R.id.accept_deal)
        (deal.text as Spanned).getSpans(0, deal.text.length, ClickableSpan::class.java)[0].onClick(deal)
        val terms = AppRunner.start(shadowOf(verify).nextStartedActivity)
        assertTrue(AppRunner.screen(terms).contains("用户注册协议"))

        LoginFlow.enterCode(verify, "123456")
        // The password page that follows the code creates the account and lands on main without a
        // separate login.
        val main = LoginFlow.enterPassword(LoginFlow.next(verify), "newpass88")
        assertTrue(main is MainActivity)

        val user = server.users.getValue("13900000009")
        assertEquals("newpass88", user.password)
        assertEquals(user.id, AccountService.getDefaultAccount().id)

        // Logged out, the same phone logs in by password again with no SMS check.
        val account = LoginFlow.accountPage(main, "13900000009")
        // After logout, the login screen is reached through settings. The server already knows
        // this device, so the password login goes straight to main.
        AppRunner.click(account, R.id.btn_logout)
        val again = LoginFlow.loginPage(LoginFlow.next(account))
        LoginFlow.type(again, "13900000009", "newpass88")
        AppRunner.click(again, R.id.btn_login)
        assertTrue(LoginFlow.next(again) is MainActivity)
    }

    @Test
    fun resetForgottenPasswordThenLogsIn() {
        server.register("13700000007", "oldpass77")
        val login = LoginFlow.openLogin()
        AppRunner.click(login, R.id.other_question)
        val questions = login.findViewById<ListView>(R.id.other_question_list_view)
        // The row is found by its adapter item text, so the test does not depend on the position
        // of the question in the list.
        val row = (0 until questions.adapter.count).first { questions.adapter.getItem(it) == "忘记密码？" }
        questions.performItemClick(null, row, row.toLong())
        val verify = LoginFlow.enterMobile(LoginFlow.next(login), "13700000007")
        LoginFlow.enterCode(verify, "654321")
        assertTrue(LoginFlow.enterPassword(LoginFlow.next(verify), "newpass77") is MainActivity)

        val user = server.users.getValue("13700000007")
        assertEquals("newpass77", user.password)
        assertEquals(user.id, AccountService.getDefaultAccount().id)
    }

    @Test
    fun changePasswordFromTheAccountPage() {
        server.register("13600000006", "oldpass66")
        val main = LoginFlow.logIn("13600000006", "oldpass66")
        val account = LoginFlow.accountPage(main, "13600000006")
        LoginFlow.clickRow(account, "密码")
        // The first enterPassword submits the current password and the second submits the new one,
        // after which the app returns to SettingActivity.
        val new = LoginFlow.enterPassword(LoginFlow.next(account), "oldpass66")
        assertTrue(LoginFlow.enterPassword(new, "newpass66") is SettingActivity)
        assertEquals("newpass66", server.users.getValue("13600000006").password)
    }

    @Test
    fun changeNickname() {
        server.register("13300000003", "password3")
        val account = LoginFlow.accountPage(LoginFlow.logIn("13300000003", "password3"), "13300000003")
        LoginFlow.clickRow(account, "昵称")
        // The request is peeked before next consumes it, so its intent can later carry the
        // editor's result back to the account page.
        val request = shadowOf(account).peekNextStartedActivityForResult()
        val editor = LoginFlow.next(account) as SettingActivity
        editor.findViewById<EditText>(R.id.nickname_edittext).setText("Tom_1")
        AppRunner.click(editor, R.id.btn_save)
        shadowOf(account).receiveResult(request.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        // Resuming the account page by hand follows the delivered result, as the system would,
        // before the test waits for the new nickname.
        Instrumentation().callActivityOnResume(account)
        LoginFlow.waitUntil { AccountService.getDefaultAccount().nickname == "Tom_1" }

        assertEquals("Tom_1", server.users.getValue("13300000003").nickname)
        assertEquals("Tom_1", AccountService.getDefaultAccount().nickname)
        AppRunner.settle()
        assertTrue(AppRunner.screen(account).any { it.contains("Tom_1") })
    }

    @Test
    fun chineseNicknameIsAccepted() {
        server.register("13300000005", "password5")
        val account = LoginFlow.accountPage(LoginFlow.logIn("13300000005", "password5"), "13300000005")
        LoginFlow.clickRow(account, "昵称")
        val editor = LoginFlow.next(account) as SettingActivity
        editor.findViewById<EditText>(R.id.nickname_edittext).setText("小明同学")
        AppRunner.click(editor, R.id.btn_save)
        // Checks only the nickname extra in the editor's result intent; nothing is delivered back
        // to the account page here.
        assertEquals("小明同学", shadowOf(editor).resultIntent?.getStringExtra("nickname"))
    }

    @Test
    fun logOutReturnsToMainAsGuest() {
        server.register("13300000004", "password4")
        val account = LoginFlow.accountPage(LoginFlow.logIn("13300000004", "password4"), "13300000004")
        AppRunner.click(account, R.id.btn_logout)
        assertTrue(LoginFlow.next(account) is MainActivity)
        assertFalse(AccountRepository.isLoggedIn())
        // Logout also empties the access token saved for this number.
        assertEquals("", AccountRepository.getAccountToken("13300000004").accessToken)
    }
}

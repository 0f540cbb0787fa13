package com.sina.mail.list.controller.login

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.EditText
import android.widget.ImageView
import com.afollestad.materialdialogs.DialogAction
import com.sina.lib.common.BaseActivity
import com.sina.mail.list.AppRunner
import com.sina.mail.list.R
import com.sina.mail.list.account.AccountService
import com.sina.mail.list.controller.MainActivity
import com.sina.mail.list.startup.StartupSessionCheck
import com.sina.mail.list.utils.AttachmentFiles
import com.yalantis.ucrop.UCrop
import com.zhihu.matisse.ui.MatisseActivity
import java.io.File
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** New-device check, SMS login, Weibo (12518, 12583), mobile change, profile refresh at start, avatar. */
@RunWith(RobolectricTestRunner::class)
class AccountBranchesTest {

    companion object {
        @JvmField @ClassRule val stand = LoginFlow.Stand()
        val server = stand.server
    }

    @After
    fun tearDown() = AppRunner.resetProcess()

    @Test
    fun loginFromANewDeviceIsVerifiedBySms() {
        // A second device is added to the user, so this phone's device is not the only one the
        // server knows, and the server answers with the dialog checked below.
        val user = server.register("13100000001", "password1").apply { devices.add("dev-other") }
        val login = LoginFlow.openLogin()
        LoginFlow.type(login, "13100000001", "password1")
        AppRunner.click(login, R.id.btn_login)
        // The login runs server calls, so the test waits until a dialog is actually shown.
        LoginFlow.waitUntil { login.currentDialog != null }
        assertEquals("异地登录", login.currentDialog.titleView.text.toString())
        login.currentDialog.getActionButton(DialogAction.POSITIVE).performClick()
        val verify = LoginFlow.next(login) as VerifyActivity
        LoginFlow.enterCode(verify, "246810")
        assertTrue(LoginFlow.next(verify) is MainActivity)
        // After verification this device is added too, giving two devices.
        assertEquals(2, user.devices.size)
        assertEquals(user.id, AccountService.getDefaultAccount().id)
    }

    @Test
    fun smsCodeLogsIn() {
        val user = server.register("13100000002", "password2")
        val login = LoginFlow.openLogin()
        // The "验证码登录" question's page (no screen lists that question).
        login.startActivity(Intent(login, MobileActivity::class.java).putExtra("type", 3))
        val verify = LoginFlow.enterMobile(LoginFlow.next(login), "13100000002")
        LoginFlow.enterCode(verify, "135790")
        assertTrue(LoginFlow.next(verify) is MainActivity)
        assertEquals(user.id, AccountService.getDefaultAccount().id)
    }

    @Test
    fun weiboLoginBindsANewMobileWithAPassword() {
        val login = LoginFlow.openLogin()
        AppRunner.click(login, R.id.ll_weibo)
        val mobile = LoginFlow.next(login) as MobileActivity
        val verify = LoginFlow.enterMobile(mobile, "13100000005")
        LoginFlow.enterCode(verify, "112233")
        // The verify screen finishes instead of starting a new one. The test then plays back
        // navigation by hand, screen by screen, down to login, which starts the password page.
        LoginFlow.waitUntil { verify.isFinishing }
        LoginFlow.back(verify, mobile)
        assertTrue(mobile.isFinishing)
        LoginFlow.back(mobile, login)
        val password = LoginFlow.next(login) as PasswordSettingActivity
        password.findViewById<EditText>(R.id.input_password).setText("weibopass1")
        AppRunner.click(password, R.id.btn_finished)
        assertTrue(password.isFinishing)
        LoginFlow.back(password, login)
        assertTrue(LoginFlow.next(login) is MainActivity)

        // The binding created this mobile's user on the server, and server.connects has the mobile
        // among its values.
        val user = server.users.getValue("13100000005")
        assertEquals("weibopass1", user.password)
        assertTrue(server.connects.containsValue("13100000005"))
        assertEquals(user.id, AccountService.getDefaultAccount().id)
    }

    @Test
    fun failedWeiboAccountLookupShowsTheError() {
        LoginFlow.openLogin()
        // Called directly, without the login button, using a token the server does not accept; the
        // only visible result is the toast.
        AccountService.instance.getThirdAccount("no-such-token")
        LoginFlow.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("登录信息无效", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun changeTheBoundMobile_laterStartRefreshesTheProfile() {
        val user = server.register("13100000006", "password6")
        val account = LoginFlow.accountPage(LoginFlow.logIn("13100000006", "password6"), "13100000006")
        LoginFlow.clickRow(account, "手机号")
        (account as BaseActivity).currentDialog.getActionButton(DialogAction.POSITIVE).performClick()
        val old = LoginFlow.next(account) as VerifyActivity
        LoginFlow.enterCode(old, "100001")
        val verify = LoginFlow.enterMobile(LoginFlow.next(old), "13100000016")
        LoginFlow.enterCode(verify, "100002")
        assertTrue(LoginFlow.next(verify) is MainActivity)
        assertEquals("13100000016", user.mobile)
        assertEquals("13100000016", AccountService.getDefaultAccount().mobile)
        assertEquals(user.id, AccountService.getDefaultAccount().id)

        user.nickname = "改过"
        // The nickname is changed only on the server. Running the startup session check by hand
        // shows that it pulls the profile into the local account.
        StartupSessionCheck().register()
        LoginFlow.waitUntil { AccountService.getDefaultAccount().nickname == "改过" }
        assertEquals("改过", AccountService.getDefaultAccount().nickname)
    }

    /**
     * Writes a JPEG of width w by 480 at quality 90. Width 640 gives a non-square photo, and 480
     * gives a square crop output.
     */
    private fun jpeg(file: File, w: Int) = file.outputStream().use { Bitmap.createBitmap(w, 480, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, it) }

    /**
     * A view counts as loaded only when it has a drawable that was not made from the default
     * avatar resource.
     */
    private fun loaded(view: ImageView) = view.drawable != null && shadowOf(view.drawable).createdFromResId != R.drawable.ic_default_avatar

    @Test
    fun avatarIsPickedCroppedUploadedAndShown() {
        val user = server.register("13200000003", "password3")
        val main = LoginFlow.logIn("13200000003", "password3")
        val account = LoginFlow.accountPage(main, "13200000003")
        assertFalse(loaded(main.findViewById(R.id.icMainTitleLeft)))
        LoginFlow.clickRow(account, "头像")
        val toPicker = shadowOf(account).nextStartedActivityForResult
        // The picker screen is built from the intent the account page sent. The result of the
        // picker's own next request is faked with the photo, and the picker's result is passed
        // back to the account page.
        val picker = Robolectric.buildActivity(MatisseActivity::class.java, toPicker.intent).setup().get()
        val photo = Uri.fromFile(File(account.cacheDir, "me.jpg").also { jpeg(it, 640) })
        shadowOf(picker).receiveResult(shadowOf(picker).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(photo))
        shadowOf(account).receiveResult(toPicker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // uCrop's screen: the user confirms the crop, which it writes to the output it was given.
        val toCrop = shadowOf(account).nextStartedActivityForResult
        // The output uri is read from the intent sent to uCrop, so the test writes the cropped
        // file where the app will look for it.
        val output = UCrop.getOutput(toCrop.intent)!!
        jpeg(File(output.path!!), 480)
        shadowOf(account).receiveResult(toCrop.intent, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output))
        LoginFlow.waitUntil { loaded(main.findViewById(R.id.icMainTitleLeft)) }

        // The download id follows "id=" in avatarUrl. The uploaded image must be 300x300 although
        // the crop file was 480x480, so the app scales the image before uploading it.
        val sent = ImageIO.read(server.lists.downloads.getValue(user.avatarUrl.substringAfter("id=")).bytes.inputStream())
        assertEquals(300 to 300, sent.width to sent.height)
        assertEquals(user.avatarUrl, AccountService.getDefaultAccount().icon)
        assertTrue(loaded(main.findViewById(R.id.icMainTitleLeft)))
        assertTrue(loaded(account.findViewById(R.id.profile_image)))
    }

    @Test
    fun theAvatarOnThePhoneIsShownWithoutARemoteOne() {
        server.register("13200000004", "password4")
        // The avatar file is written to this mobile's path before login, so the title bar shows it
        // even though the server holds no avatar for the user.
        jpeg(File(AttachmentFiles.getAvatarPath("13200000004")), 480)
        val main = LoginFlow.logIn("13200000004", "password4")
        LoginFlow.waitUntil { loaded(main.findViewById(R.id.icMainTitleLeft)) }
        assertTrue(loaded(main.findViewById(R.id.icMainTitleLeft)))
    }
}

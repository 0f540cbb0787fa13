/*
 * Reaches the feedback page as a guest through Settings and checks what a submission sends and
 * shows. submit fills both fields and returns the resulting dialog's text, while the tests read
 * the class-wide stand's server for recorded requests and use its down set for a forced failure.
 * Other tests move the page through the background or a recreation while a send or an image pick
 * is in flight.
 */
package com.sina.mail.list.controller.setting

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.afollestad.materialdialogs.DialogAction
import com.sina.mail.list.AppRunner
import com.sina.mail.list.R
import com.sina.mail.list.controller.login.LoginFlow
import com.zhihu.matisse.ui.MatisseActivity
import java.io.File
import org.junit.After
import org.junit.ClassRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {

    companion object {
        @JvmField @ClassRule val stand = LoginFlow.Stand()
        val server = stand.server
    }

    @After
    fun tearDown() = AppRunner.resetProcess()

    /** A guest opens the feedback page from Settings, giving a mobile when asked. */
    private fun openFeedback(): FeedbackActivity {
        val splash = AppRunner.follow(AppRunner.start(AppRunner.launcherIntent()))
        AppRunner.click(splash, R.id.tv_step_over)
        val main = AppRunner.follow(splash)
        AppRunner.click(main, R.id.icMainTitleLeft)
        val settings = AppRunner.follow(main) as SettingActivity
        val list = settings.findViewById<RecyclerView>(R.id.setting_list)
        // The first number must be refused with the format toast checked after the loop, and the
        // second accepted so Settings opens the page; the row is clicked anew for each.
        listOf("23800138000", "13800138000").forEach { mobile ->
            list.getChildAt(AppRunner.rows(list).indexOfFirst { it.contains("意见反馈") }).performClick()
            AppRunner.settle()
            settings.currentDialog.inputEditText!!.setText(mobile)
            settings.currentDialog.getActionButton(DialogAction.POSITIVE).performClick()
            AppRunner.settle()
        }
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast())
        return AppRunner.follow(settings) as FeedbackActivity
    }

    private fun submit(page: FeedbackActivity, email: String, text: String): String {
        page.findViewById<EditText>(R.id.et_feedback_email).setText(email)
        page.findViewById<EditText>(R.id.et_feedback_content).setText(text)
        AppRunner.click(page, R.id.btn_toolbar_right)
        AppRunner.settle(2500)
        val dialog = page.currentDialog
        // An error dialog may carry its message in the content with a blank title, so the title is
        // used when set and the content otherwise.
        return dialog.titleView.text.toString().ifBlank { dialog.contentView!!.text.toString() }
    }

    @Test
    fun guestFeedbackReachesTheServer_emptyFieldsAreRefused() {
        // The test keeps the server's list and reads it after the sends; the two refusals must
        // leave it empty.
        val received = server.feedbacks
        val page = openFeedback()
        assertEquals("详细填写您遇到的问题有助于我们尽快为您解决", submit(page, "me@mail.example", ""))
        assertEquals("详细填写您遇到的问题有助于我们尽快为您解决", submit(page, "", "按钮失灵"))
        assertTrue(received.isEmpty())

        assertEquals("反馈发送成功", submit(page, "me@mail.example", "按钮失灵"))
        assertEquals(1, received.size)
        val url = received[0].requestUrl
        // The mobile comes from the prompt in openFeedback, and the content is the typed text, a
        // line break, then further lines that include the contact e-mail.
        assertEquals("13800138000", url.queryParameter("mobile"))
        assertTrue(url.queryParameter("content")!!.startsWith("按钮失灵\n"))
        assertTrue(url.queryParameter("content")!!.contains("联系邮箱：me@mail.example"))
    }

    @Test
    fun sendEndingWhileThePageIsAwayClosesTheProgress() {
        val page = openFeedback()
        page.findViewById<EditText>(R.id.et_feedback_email).setText("me@mail.example")
        page.findViewById<EditText>(R.id.et_feedback_content).setText("按钮失灵")
        // performClick without a settle starts the send, and the page is paused and stopped at
        // once so the send ends while it is away; after resume the success dialog must be showing.
        page.findViewById<View>(R.id.btn_toolbar_right).performClick()
        val away = AppRunner.controllers.getValue(page).pause().stop()
        AppRunner.settle(2500)
        away.restart().resume()
        assertEquals("反馈发送成功", page.currentDialog.titleView.text.toString())
    }

    @Test
    fun pickedImageReachesThePageRecreatedMeanwhile() {
        val page = openFeedback()
        shadowOf(page.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        AppRunner.click(page, R.id.btn_feedback_add_img)
        val toPicker = shadowOf(page).nextStartedActivityForResult
        val picked = Intent().putStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH, arrayListOf(File(page.cacheDir, "bug.jpg").path))
        // The result is delivered to the recreated instance, not the one that started the picker,
        // and must still make the first image slot visible.
        val again = AppRunner.controllers.getValue(page).recreate().get()
        shadowOf(again).receiveResult(toPicker.intent, Activity.RESULT_OK, picked)
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.rl_feedback_img_container_one).visibility)
    }

    @Test
    fun serverErrorShowsTheFailureDialog() {
        server.down.add("POST /1/slist/feedback")
        assertEquals("反馈发送失败", submit(openFeedback(), "me@mail.example", "按钮失灵"))
        // The down set belongs to the server shared by the whole class, so it is cleared for the
        // tests that follow.
        server.down.clear()
    }
}

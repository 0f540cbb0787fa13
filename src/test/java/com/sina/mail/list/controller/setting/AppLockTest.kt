/*
 * Exercises the app-lock PIN through the real activities: the settings row, the PIN pad, the
 * change and delete choices of its popup, and the lock that appears when the app returns from the
 * background. type feeds digits as touches on the keyboard view, and onPinScreen drives the
 * lifecycle around each PIN screen. The stored PIN is read straight from preferences after each
 * step.
 */
package com.sina.mail.list.controller.setting

import android.app.Activity
import android.content.Intent
import android.inputmethodservice.KeyboardView
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.widget.TextView
import com.sina.lib.common.util.PrefsUtils
import com.sina.mail.list.AppRunner
import com.sina.mail.list.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppLockTest {

    @After
    fun tearDown() = AppRunner.resetProcess()

    /**
     * Activities already paused and stopped by onPinScreen or by the background step; that step
     * skips them, so no controller is paused and stopped a second time.
     */
    private val stopped = mutableSetOf<Activity>()

    private fun pin() = PrefsUtils.getPref("common_category", "protect_password", "")

    /** Taps the PIN pad's keys where they are drawn. */
    private fun type(lock: Activity, digits: String) {
        val kb = lock.findViewById<KeyboardView>(R.id.kb_password)
        digits.forEach { d ->
            val key = kb.keyboard.keys.first { it.label == d.toString() }
            // Key coordinates lie inside the keyboard's padding, so the padding is added: a key at
            // x 0 of width 100 under paddingLeft 8 is tapped at x 58.
            val x = (kb.paddingLeft + key.x + key.width / 2).toFloat()
            val y = (kb.paddingTop + key.y + key.height / 2).toFloat()
            val t = SystemClock.uptimeMillis()
            // A down and an up 60 ms later at the same point make one press; the 100 ms settle
            // lets each digit register before the next.
            kb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
            kb.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0))
            AppRunner.settle(100)
        }
        // The longer wait after the whole entry lets the screen act on it, by showing an error or
        // moving on, before the caller asserts.
        AppRunner.settle(800)
    }

    private fun tapRow(list: RecyclerView, text: String) {
        list.getChildAt(AppRunner.rows(list).indexOfFirst { it.contains(text) }).performClick()
        AppRunner.settle()
    }

    /** A PIN screen started from [under], in the system's order: [under] pauses, the PIN screen shows, [under] stops; back again when it ends. */
    private fun onPinScreen(under: Activity, act: (Activity) -> Unit) {
        val below = AppRunner.controllers[under]!!.pause()
        val lock = AppRunner.follow(under)
        assertTrue(lock is PasswordProtectActivity)
        below.stop()
        act(lock)
        // act must leave the lock screen finishing; the lock is then added to stopped so the
        // background step leaves it alone.
        assertTrue(lock.isFinishing)
        AppRunner.controllers[lock]!!.pause()
        below.restart().resume()
        AppRunner.controllers[lock]!!.stop()
        stopped.add(lock)
        AppRunner.settle()
    }

    @Test
    fun setPin_lockOnReturn_changePin_deletePin() {
        val splash = AppRunner.follow(AppRunner.start(AppRunner.launcherIntent()))
        AppRunner.click(splash, R.id.tv_step_over)
        val main = AppRunner.follow(splash)
        AppRunner.click(main, R.id.icMainTitleLeft)
        val settings = AppRunner.follow(main) as SettingActivity
        val list = settings.findViewById<RecyclerView>(R.id.setting_list)
        // Rows read as title and state joined by " | "; the state reads not set before the first
        // entry and set after it.
        assertTrue(AppRunner.rows(list).any { it.contains("应用密码保护 | 未设置") })

        // Set: a second entry that differs is refused; two equal entries store the PIN and the guest is offered its e-mail.
        tapRow(list, "应用密码保护")
        onPinScreen(settings) { lock ->
            type(lock, "1357")
            type(lock, "1358")
            assertEquals("两次输入的密码不一致", lock.findViewById<TextView>(R.id.tv_error).text.toString())
            assertFalse(lock.isFinishing)
            assertEquals("", pin())
            type(lock, "1357")
            type(lock, "1357")
            val chooser = shadowOf(lock).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("密码:1357"))
        }
        assertEquals("1357", pin())
        assertTrue(AppRunner.rows(list).any { it.contains("应用密码保护 | 已设置") })

        // The app goes to the background and comes back: the lock screen lets nothing through but the right PIN.
        AppRunner.controllers.entries.reversed().filter { it.key !in stopped && it.key != settings }
            .forEach { it.value.pause().stop(); stopped.add(it.key) }
        // Every other live activity was stopped, newest first, just above; settings then goes
        // through stop and restart on its own, and that return to the foreground brings up the
        // lock screen that onPinScreen expects.
        AppRunner.controllers[settings]!!.pause().stop()
        AppRunner.controllers[settings]!!.restart().resume()
        AppRunner.settle()
        onPinScreen(settings) { relock ->
            type(relock, "2468")
            assertEquals("密码错误", relock.findViewById<TextView>(R.id.tv_error).text.toString())
            relock.onBackPressed()
            relock.findViewById<TextView>(R.id.tv_cancel).performClick()
            assertFalse(relock.isFinishing)
            type(relock, "1357")
        }

        // Change: the old PIN, then the new one twice.
        tapRow(list, "应用密码保护")
        choosePopupRow(settings, "修改密码")
        onPinScreen(settings) { lock ->
            type(lock, "1357")
            assertEquals("输入新密码", lock.findViewById<TextView>(R.id.tv_title).text.toString())
            type(lock, "9024")
            type(lock, "9024")
        }
        assertEquals("9024", pin())

        // Delete: only after the right PIN.
        tapRow(list, "应用密码保护")
        choosePopupRow(settings, "删除")
        onPinScreen(settings) { lock ->
            type(lock, "1357")
            assertEquals("9024", pin())
            type(lock, "9024")
        }
        assertEquals("", pin())
        assertTrue(AppRunner.rows(list).any { it.contains("应用密码保护 | 未设置") })
    }

    @Test
    fun turningTheScreenAsksForNoPin() {
        val splash = AppRunner.follow(AppRunner.start(AppRunner.launcherIntent()))
        AppRunner.click(splash, R.id.tv_step_over)
        val main = AppRunner.follow(splash)
        // The PIN is stored only after start-up, then every activity but main is stopped and main
        // is recreated as on a rotation; no started activity means the recreation did not bring up
        // the lock.
        PrefsUtils.putPref("common_category", "protect_password", "1357")
        AppRunner.controllers.filterKeys { it != main }.values.forEach { it.pause().stop() }
        AppRunner.controllers.getValue(main).recreate()
        assertNull(shadowOf(main).nextStartedActivity)
    }

    private fun choosePopupRow(activity: SettingActivity, text: String) {
        val popup = activity.supportFragmentManager.findFragmentByTag("POPUP_TAG_PROTECT") as android.app.DialogFragment
        // A fragment that shows only a dialog may have no view of its own, so the dialog window's
        // decor view is searched instead.
        val rows = (popup.view ?: popup.dialog!!.window!!.decorView).findViewById<RecyclerView>(R.id.ppbListRV)
        tapRow(rows, text)
    }
}

package com.sina.mail.list

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/**
 * The host's part for the launcher and the tests: starts activities from their intents as a phone
 * does, lets the main looper and the app's worker threads run, and reads the screen a user sees.
 */
object AppRunner {

    /** SlistApp installs the default EventBus once a process; each Robolectric test starts a new app. */
    fun resetProcess() {
        // Clearing the static field makes the next app's EventBus.getDefault() build a new bus,
        // instead of one still holding the previous app's subscribers.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // Activities from earlier tests would otherwise stay in the map.
        controllers.clear()
    }

    fun launcherIntent(): Intent {
        val app = RuntimeEnvironment.getApplication()
        return app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    }

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity {
        // The intent must name its component. An implicit intent fails here.
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() runs create, start, postCreate, resume and visible, as the system does before
        // the user sees the screen.
        val controller = Robolectric.buildActivity(cls, intent).setup()
        controllers[controller.get()] = controller
        settle()
        return controller.get()
    }

    /** The controller that drives each started activity, for a test that moves it through its lifecycle. */
    val controllers = mutableMapOf<Activity, ActivityController<out Activity>>()

    /** Follows every activity that [from] starts, as the system would, and returns the last one. */
    fun follow(from: Activity): Activity {
        var current = from
        while (true) {
            // Reading nextStartedActivity consumes it, so each start is followed once. The loop
            // ends when the newest activity starts nothing.
            val next = shadowOf(current).nextStartedActivity ?: return current
            current = start(next)
        }
    }

    /** Lets time pass on the main looper while the app's background work posts its results back to it. */
    fun settle(millis: Long = 1500) {
        // Advances looper time and wall time together in 20 ms steps, so 1500 ms is 75 steps. The
        // sleep lets worker threads finish and post back before the next idle.
        repeat((millis / 20).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        settle()
    }

    /** The texts on screen, a line each; a list row's texts share one line. */
    fun screen(activity: Activity): List<String> {
        val lines = mutableListOf<String>()
        collect(activity.window.decorView, lines)
        return lines
    }

    fun rows(list: RecyclerView): List<String> =
        (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" | ") }

    private fun collect(view: View, lines: MutableList<String>) {
        // Skips views that are hidden, or that have no part inside the visible area.
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
        when {
            // Checked before ViewGroup so a list gives one line per row, prefixed with "  - ",
            // which tests filter on.
            view is RecyclerView -> rows(view).forEach { lines.add("  - $it") }
            view is TextView -> if (view.text.isNotBlank()) lines.add(view.text.toString())
            view is ViewGroup -> (0 until view.childCount).forEach { collect(view.getChildAt(it), lines) }
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        // Blank texts are dropped so " | " joins only visible words.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

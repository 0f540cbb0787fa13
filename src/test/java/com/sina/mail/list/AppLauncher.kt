package com.sina.mail.list

import com.sina.mail.list.controller.login.LoginFlow
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app as a phone does, with Robolectric as its host, and prints each screen the user sees:
 *     mvn -B -q test -Dtest=AppLauncher [-Dtap=view_id,...]
 * Each id in -Dtap is a view the user then taps (for example tv_step_over, the guide's skip).
 * The sign-in stand-in (stubs/server) serves the app on 127.0.0.1 from before the app starts.
 * Not a test: its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    companion object {
        /**
         * A class rule, so the server is already up when launch() starts the first activity.
         */
        @JvmField @ClassRule val stand = LoginFlow.Stand()
    }

    @Test
    fun launch() {
        var activity = AppRunner.follow(AppRunner.start(AppRunner.launcherIntent()))
        show(activity)
        // Blank entries are dropped, so an unset property or a trailing comma taps nothing.
        System.getProperty("tap").orEmpty().split(',').filter { it.isNotBlank() }.forEach { name ->
            AppRunner.click(activity, activity.resources.getIdentifier(name.trim(), "id", activity.packageName))
            // A tap may start another activity. Later taps go to whichever activity is now in
            // front.
            activity = AppRunner.follow(activity)
            show(activity)
        }
    }

    private fun show(activity: android.app.Activity) {
        println("==== ${activity.javaClass.simpleName}")
        AppRunner.screen(activity).forEach { println(it) }
    }
}

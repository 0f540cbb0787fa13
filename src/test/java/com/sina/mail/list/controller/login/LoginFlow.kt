package com.sina.mail.list.controller.login

import android.Manifest
import android.app.Activity
import android.app.Instrumentation
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.EditText
import com.sina.mail.list.AppRunner
import com.sina.mail.list.R
import okhttp3.mockwebserver.MockWebServer
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.SlistServer
import java.net.InetAddress

/** The sign-in stand-in on 127.0.0.1 and the steps the account tests share. */
object LoginFlow {

    /** Starts [web] with the stand-in's routes and points the app (before it starts) at it, its API and its image host. */
    fun serve(web: MockWebServer, server: SlistServer) {
        web.dispatcher = server
        // Port 0 lets the system pick a free port, and the server has to be started before url()
        // can be asked for.
        web.start(InetAddress.getByName("127.0.0.1"), 0)
        // The app reads these properties when it starts, so they must be set before the first
        // launch; the API and image host both go to this one server.
        System.setProperty("slist.api.baseUrl", web.url("/").toString())
        System.setProperty("slist.img.baseUrl", web.url("/").toString())
    }

    /** `@JvmField @ClassRule val stand = LoginFlow.Stand()`: [serve] for a test class. */
    class Stand : ExternalResource() {
        val server = SlistServer()
        val web = MockWebServer()
        override fun before() = serve(web, server)
        override fun after() = web.shutdown()
    }

    /** From the app's start: the guide's "register now" opens the login screen. */
    fun openLogin(): LoginActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val splash = AppRunner.follow(AppRunner.start(AppRunner.launcherIntent()))
        AppRunner.click(splash, R.id.btn_register)
        return AppRunner.follow(splash) as LoginActivity
    }

    /** Logs in from the app's start and returns the main screen. */
    fun logIn(mobile: String, password: String): Activity {
        val login = openLogin()
        type(login, mobile, password)
        AppRunner.click(login, R.id.btn_login)
        return next(login)
    }

    /**
     * Waits while the server calls run until [from] starts a screen, then pauses [from] (as the
     * system does for the screen left behind) and follows the new one.
     */
    fun next(from: Activity): Activity {
        // Waits at most 300 × 200 ms. Once a start is recorded it stops settling, but it does not
        // fail; follow below does if nothing was started.
        repeat(300) { if (shadowOf(from).peekNextStartedActivity() == null) AppRunner.settle(200) }
        // The old screen is paused before the new one is followed, in the order the system uses.
        Instrumentation().callActivityOnPause(from)
        return AppRunner.follow(from)
    }

    /** The system pauses the [finished] screen and resumes [to]. */
    fun back(finished: Activity, to: Activity) {
        Instrumentation().callActivityOnPause(finished)
        Instrumentation().callActivityOnResume(to)
    }

    /** A guest's main screen → settings (avatar) → the head row → the login screen. */
    fun loginPage(main: Activity): LoginActivity {
        AppRunner.click(main, R.id.icMainTitleLeft)
        val settings = next(main)
        // Child 0 is the head row, which a guest taps to reach the login screen.
        settings.findViewById<RecyclerView>(R.id.setting_list).getChildAt(0).performClick()
        AppRunner.settle()
        return next(settings) as LoginActivity
    }

    /** Main screen → settings (avatar) → the head row showing [name] → the account page. */
    fun accountPage(main: Activity, name: String): Activity {
        AppRunner.click(main, R.id.icMainTitleLeft)
        val settings = next(main)
        clickRow(settings, name)
        return next(settings)
    }

    /**
     * Up to 300 rounds of 200 ms. It returns without failing if done never becomes true, so
     * callers must assert afterwards.
     */
    fun waitUntil(done: () -> Boolean) {
        repeat(300) { if (!done()) AppRunner.settle(200) }
    }

    /** Taps the row of a settings list that shows [text]. */
    fun clickRow(activity: Activity, text: String) {
        val list = activity.findViewById<RecyclerView>(R.id.setting_list)
        (0 until list.childCount).map { list.getChildAt(it) }
                .first { AppRunner.rows(list)[list.indexOfChild(it)].contains(text) }.performClick()
        AppRunner.settle()
    }

    fun enterMobile(page: Activity, number: String): VerifyActivity {
        page.findViewById<EditText>(R.id.input_account).setText(number)
        AppRunner.click(page, R.id.btn_next)
        return next(page) as VerifyActivity
    }

    fun enterCode(verify: VerifyActivity, code: String) {
        (verify.findViewById<ViewGroup>(R.id.verify_edit_text).getChildAt(0) as EditText).setText(code)
        AppRunner.click(verify, R.id.btn_next)
    }

    fun enterPassword(page: Activity, password: String): Activity {
        page.findViewById<EditText>(R.id.input_password).setText(password)
        AppRunner.click(page, R.id.btn_finished)
        return next(page)
    }

    fun type(login: LoginActivity, mobile: String, password: String) {
        login.findViewById<EditText>(R.id.input_account).setText(mobile)
        login.findViewById<EditText>(R.id.input_password).setText(password)
    }
}

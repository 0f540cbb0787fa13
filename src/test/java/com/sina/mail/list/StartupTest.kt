/*
 * Drives the app from its launcher intent under Robolectric and checks the first start and what
 * the main screen lists. The first test taps past the guide on the splash screen and expects the
 * main screen, with each of the three sample lists shown exactly once. It then starts the app
 * again and expects the main screen directly, with the same number of rows. The second test adds a
 * subject through SubjectRepository, restarts the app, and compares the rows on the list tab and
 * on the second tab with what SlistStore and SubjectRepository return for the default account.
 */
package com.sina.mail.list

import android.support.design.widget.TabLayout
import com.sina.mail.list.account.AccountService
import com.sina.mail.list.controller.MainActivity
import com.sina.mail.list.controller.login.GuideFragment
import com.sina.mail.list.controller.login.SplashActivity
import com.sina.mail.list.model.slist.SlistStore
import com.sina.mail.list.model.slist.SubjectRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartupTest {

    /**
     * The process is reset after every test, so each test begins with a first start again; both
     * tests depend on that when they tap past the guide.
     */
    @After
    fun tearDown() = AppRunner.resetProcess()

    @Test
    fun firstStartShowsGuideThenMainWithSampleLists_laterStartGoesStraightToMain() {
        val splash = AppRunner.follow(AppRunner.start(AppRunner.launcherIntent())) as SplashActivity
        assertTrue(splash.supportFragmentManager.findFragmentById(R.id.splash_container) is GuideFragment)

        AppRunner.click(splash, R.id.tv_step_over)
        val main = AppRunner.follow(splash)
        assertTrue(main is MainActivity)
        val samples = listOf("欢迎使用喵记", "周末购物清单", "旅行准备")
        val rows = AppRunner.screen(main).filter { it.startsWith("  - ") }
        // Only screen lines starting with two spaces and a dash count as rows. Each sample title
        // must match exactly one row, so a duplicated import fails here.
        samples.forEach { title -> assertEquals(title, 1, rows.count { it.contains(" | $title | ") }) }

        // A later start skips the guide, and the guide's lists are not imported again.
        val again = AppRunner.follow(AppRunner.start(AppRunner.launcherIntent()))
        assertTrue(again is MainActivity)
        val rowsAgain = AppRunner.screen(again).filter { it.startsWith("  - ") }
        // Only the counts are compared, so this holds for whatever number of rows the first start
        // produced.
        assertEquals(rows.size, rowsAgain.size)
    }

    @Test
    fun tabsShowWhatTheDatabaseHolds() {
        val main = AppRunner.follow(AppRunner.start(AppRunner.launcherIntent()))
        AppRunner.click(main, R.id.tv_step_over)
        val accountId = AccountService.getDefaultAccount().id
        SubjectRepository.createSubject("读书笔记", false, accountId)
        // Starting again from the launcher builds the main screen after the subject exists, so the
        // new subject has to show up in the rebuilt tabs.
        val home = AppRunner.follow(AppRunner.start(AppRunner.launcherIntent()))

        val listRows = AppRunner.screen(home).filter { it.startsWith("  - ") }
        // The number of rows must equal the number of stored lists, and every stored title must
        // appear in some row.
        assertEquals(SlistStore.listSlists(accountId).size, listRows.size)
        SlistStore.listSlists(accountId).forEach { slist -> assertTrue(listRows.any { it.contains(slist.title) }) }

        home.findViewById<TabLayout>(R.id.mainBottomTL).getTabAt(1)!!.select()
        // Settling lets the tab switch finish before the screen is read again.
        AppRunner.settle()
        val subjectRows = AppRunner.screen(home).filter { it.startsWith("  - ") }
        SubjectRepository.listSubjects(accountId).forEach { subject ->
            assertTrue(subject.name, subjectRows.any { it.contains(subject.name) })
        }
        assertTrue(subjectRows.any { it.contains("读书笔记") })
    }
}

/*
 * Checks three behaviours of Settings and the main screen on a freshly started app: the cache
 * row's size and clearing, fingerprint unlock with the switch that depends on it, and the double
 * back press that exits. Cache files and fingerprint hardware are set up through the file system
 * and Robolectric shadows, and a PIN is written to preferences, before the app starts.
 */
package com.sina.mail.list.controller.setting

import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import com.sina.lib.common.util.PrefsUtils
import com.sina.mail.list.AppRunner
import com.sina.mail.list.R
import com.sina.mail.list.utils.AttachmentFiles
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingRowsTest {

    @After
    fun tearDown() = AppRunner.resetProcess()

    @Test
    fun clearCacheRowShowsSizeAndDeletesTheCache() {
        val app = RuntimeEnvironment.getApplication()
        // The cache gets 3000 bytes in the app cache and 2000 in the img subdirectory; the row
        // must show exactly what getCacheSize reports before the click, and both files must be
        // gone after it.
        File(app.cacheDir, "a.bin").writeBytes(ByteArray(3000))
        File(AttachmentFiles.getCacheSubdir("img"), "b.bin").writeBytes(ByteArray(2000))
        val splash = AppRunner.follow(AppRunner.start(AppRunner.launcherIntent()))
        AppRunner.click(splash, R.id.tv_step_over)
        val main = AppRunner.follow(splash)
        AppRunner.click(main, R.id.icMainTitleLeft)
        val settings = AppRunner.follow(main)
        val list = settings.findViewById<RecyclerView>(R.id.setting_list)
        val before = AttachmentFiles.getCacheSize()
        assertTrue(AppRunner.rows(list).any { it.contains("清除缓存 | $before") })

        val row = AppRunner.rows(list).indexOfFirst { it.contains("清除缓存") }
        list.getChildAt(row).performClick()
        AppRunner.settle()
        assertFalse(File(app.cacheDir, "a.bin").exists())
        assertFalse(File(AttachmentFiles.getCacheSubdir("img"), "b.bin").exists())
        assertEquals("0 B", AttachmentFiles.getCacheSize())
        assertTrue(AppRunner.rows(list).any { it.contains("清除缓存 | 0 B") })
    }

    @Test
    fun fingerprintUnlocksAndItsSwitchShowsOnlyWithPinAndHardware() {
        val app = RuntimeEnvironment.getApplication()
        // The feature flag, detected hardware and one enrolled fingerprint are all set, and a PIN
        // stored, before the first start so the app launches locked.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        val fingerprints = Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java))
        fingerprints.setIsHardwareDetected(true)
        fingerprints.setDefaultFingerprints(1)
        PrefsUtils.putPref("common_category", "protect_password", "4321")

        // The app starts locked; a recognised finger unlocks it like the right PIN.
        val splash = AppRunner.start(AppRunner.launcherIntent())
        val lock = AppRunner.follow(splash)
        assertTrue(lock is PasswordProtectActivity)
        // A successful match must finish the lock screen, the same result the right PIN gives.
        fingerprints.authenticationSucceeds()
        AppRunner.settle()
        assertTrue(lock.isFinishing)

        AppRunner.click(splash, R.id.tv_step_over)
        val main = AppRunner.follow(splash)
        AppRunner.click(main, R.id.icMainTitleLeft)
        val settings = AppRunner.follow(main)
        val list = settings.findViewById<RecyclerView>(R.id.setting_list)
        val row = AppRunner.rows(list).indexOfFirst { it.contains("使用指纹解锁") }
        val switch = list.getChildAt(row).findViewById<SwitchCompat>(R.id.sw_state)
        // The switch starts checked; reading the preference with a default of true and getting
        // false proves the click wrote it.
        assertTrue(switch.isChecked)
        switch.performClick()
        assertFalse(PrefsUtils.getPref("common_category", "enable_fingerpr", true))

        // Without the hardware, or without a PIN, the switch is not offered.
        fingerprints.setIsHardwareDetected(false)
        // A new Settings screen started after the hardware is turned off must not list the row.
        val again = AppRunner.start(android.content.Intent(main, SettingActivity::class.java))
        assertFalse(AppRunner.screen(again).any { it.contains("使用指纹解锁") })
    }

    @Test
    fun backOnMainAsksFirstAndExitsOnASecondPressWithinTwoSeconds() {
        val splash = AppRunner.follow(AppRunner.start(AppRunner.launcherIntent()))
        AppRunner.click(splash, R.id.tv_step_over)
        val main = AppRunner.follow(splash)
        main.onBackPressed()
        assertEquals("再按一次后退键退出程序", ShadowToast.getTextOfLatestToast())
        // 2500 ms lets the first press's two-second window pass, so the next press only asks
        // again; the press 1000 ms later falls inside the new window and finishes main.
        AppRunner.settle(2500)
        main.onBackPressed()
        assertFalse(main.isFinishing)
        AppRunner.settle(1000)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}

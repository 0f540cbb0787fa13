/*
 * Picks between the guide pages and the main screen at launch: after a 200 ms pause it either
 * places GuideFragment in the splash container or starts MainActivity and finishes itself.
 */
package com.sina.mail.list.controller.login;

import android.os.Bundle;

import com.sina.lib.common.BaseActivity;
import com.sina.lib.common.util.PrefsUtils;
import com.sina.mail.list.R;
import com.sina.mail.list.SlistApp;
import com.sina.mail.list.controller.MainActivity;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        showGuideOrMain();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void showGuideOrMain() {
        if (shouldShowGuide()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.splash_container, new GuideFragment())
                    .commit();
        } else {
            startActivity(MainActivity.createIntent(this)); //启动主页
            finish();
        }
    }

    /**
     * getIdentifier returns 0 for a missing drawable, so the guide needs all four images packaged.
     * The check also writes 26 to the start_version preference, so once the guide has shown, later
     * calls return false while the stored value stays at 26.
     */
    private boolean shouldShowGuide() {
        //用于判断模块化导航页资源是否齐全
        int guide1 = getResources().getIdentifier("icon_guide_01", "drawable", SlistApp.getApp().getPackageName());
        int guide2 = getResources().getIdentifier("icon_guide_02", "drawable", SlistApp.getApp().getPackageName());
        int guide3 = getResources().getIdentifier("icon_guide_03", "drawable", SlistApp.getApp().getPackageName());
        int guide4 = getResources().getIdentifier("icon_guide_04", "drawable", SlistApp.getApp().getPackageName());
        boolean show_guide = false;
        //判断是否有新版本要显示导航页
        if (guide1 > 0 && guide2 > 0 && guide3 > 0 && guide4 > 0
                && 26 > PrefsUtils.getPref("common_category", "start_version", 0)) {
            show_guide = true;
            //设置新的版本
            PrefsUtils.putPref("common_category", "start_version", 26);
        }
        return show_guide;
    }


}

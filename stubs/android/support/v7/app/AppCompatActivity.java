// Stand-in for the Android support library: AppCompatActivity, a FragmentActivity whose support action bar wraps the framework one.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {
    private ActionBar mSupportActionBar;

    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        if (actionBar == null) return null;
        if (mSupportActionBar == null || mSupportActionBar.mActionBar != actionBar) mSupportActionBar = new ActionBar(actionBar);
        return mSupportActionBar;
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}

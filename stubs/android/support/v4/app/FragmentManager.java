// Stand-in for the Android support library: FragmentManager, a thin wrapper over the framework FragmentManager.
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    final android.app.FragmentManager mFragmentManager;

    FragmentManager(android.app.FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(mFragmentManager.beginTransaction());
    }

    public Fragment findFragmentByTag(String tag) {
        android.app.Fragment f = mFragmentManager.findFragmentByTag(tag);
        return f instanceof Fragment ? (Fragment) f : null;
    }

    public Fragment findFragmentById(int id) {
        android.app.Fragment f = mFragmentManager.findFragmentById(id);
        return f instanceof Fragment ? (Fragment) f : null;
    }

    public List<Fragment> getFragments() {
        List<Fragment> result = new ArrayList<>();
        for (android.app.Fragment f : mFragmentManager.getFragments()) {
            if (f instanceof Fragment) result.add((Fragment) f);
        }
        return result;
    }

    public boolean executePendingTransactions() {
        return mFragmentManager.executePendingTransactions();
    }

    public void popBackStack() {
        mFragmentManager.popBackStack();
    }

    public boolean popBackStackImmediate() {
        return mFragmentManager.popBackStackImmediate();
    }

    public int getBackStackEntryCount() {
        return mFragmentManager.getBackStackEntryCount();
    }

    public boolean isStateSaved() {
        return mFragmentManager.isStateSaved();
    }

    public boolean isDestroyed() {
        return mFragmentManager.isDestroyed();
    }
}

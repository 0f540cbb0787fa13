// Stand-in for the Android support library: DialogFragment, the framework DialogFragment behaviour (see Fragment) shown through a support FragmentManager.
package android.support.v4.app;

public class DialogFragment extends Fragment {
    public void show(FragmentManager manager, String tag) {
        show(manager.mFragmentManager, tag);
    }

    public int show(FragmentTransaction transaction, String tag) {
        return show(transaction.mTransaction, tag);
    }
}

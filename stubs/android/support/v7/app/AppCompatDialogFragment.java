// Stand-in for the Android support library: AppCompatDialogFragment, the support DialogFragment.
package android.support.v7.app;

import android.support.v4.app.DialogFragment;

/**
 * Gives DialogFragment's plain Dialog; the library's onCreateDialog builds an AppCompatDialog
 * instead.
 */
public class AppCompatDialogFragment extends DialogFragment {
}

// Stand-in for the Android support library: Fragment, a framework fragment (android.app) run by the framework FragmentManager.
package android.support.v4.app

import android.content.Context
import android.os.Bundle
import android.view.View

/**
 * Built on android.app.DialogFragment with showsDialog turned off in onCreate, so that the support
 * DialogFragment (which must itself be a support Fragment) can share this base and the framework
 * runs both. getActivity, getParentFragment, getFragmentManager and getChildFragmentManager also
 * exist with the support return types that compiled library code (Glide) links against; they are
 * synthetic, so Java and Kotlin sources keep seeing the framework members.
 */
open class Fragment : android.app.DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (this !is DialogFragment) showsDialog = false
    }

    fun requireContext(): Context =
        context ?: throw IllegalStateException("Fragment $this not attached to a context.")

    fun requireActivity(): FragmentActivity =
        activity as? FragmentActivity ?: throw IllegalStateException("Fragment $this not attached to an activity.")

    fun requireView(): View =
        view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")

    @JvmSynthetic
    @JvmName("getActivity")
    fun supportActivity(): FragmentActivity? = activity as? FragmentActivity

    @JvmSynthetic
    @JvmName("getParentFragment")
    fun supportParentFragment(): Fragment? = parentFragment as? Fragment

    @JvmSynthetic
    @JvmName("getFragmentManager")
    fun supportFragmentManager(): FragmentManager? = fragmentManager?.let { FragmentManager(it) }

    @JvmSynthetic
    @JvmName("getChildFragmentManager")
    fun supportChildFragmentManager(): FragmentManager = FragmentManager(childFragmentManager)
}

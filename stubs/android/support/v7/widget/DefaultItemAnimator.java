// Stand-in for the Android support library: DefaultItemAnimator, the RecyclerView's default animator (changes apply at once).
package android.support.v7.widget;

public class DefaultItemAnimator extends SimpleItemAnimator {
}

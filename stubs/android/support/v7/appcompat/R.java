// Stand-in for the Android support library (appcompat resources): the attr the app names, mapped to the framework attr of the same role.
package android.support.v7.appcompat;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        /** Default style of EditText; the framework themes set android:editTextStyle. */
        public static final int editTextStyle = android.R.attr.editTextStyle;
    }
}

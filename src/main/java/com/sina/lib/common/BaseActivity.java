package com.sina.lib.common;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sina.lib.common.widget.ClickDelegate;

/**
 * Base activity: clicks routed through a shared {@link ClickDelegate} to {@link #onClick(View)},
 * one current dialog at a time, a loading dialog and toasts.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Click listener that forwards to {@link #onClick(View)}; {@link #clickListener} and
     * {@link #mHelper} are the same object.
     */
    protected final View.OnClickListener helper = new ClickDelegate(this);
    protected final View.OnClickListener clickListener = helper;
    protected final View.OnClickListener mHelper = helper;

    /**
     * The loading dialog of the last {@link #showLoading} call.
     */
    protected MaterialDialog progressDialog;

    /**
     * At most one dialog is tracked here; setCurrentDialog dismisses the previous one when another
     * replaces it.
     */
    private MaterialDialog currentDialog;

    @Override
    public void onClick(View v) {
    }

    public MaterialDialog getCurrentDialog() {
        return currentDialog;
    }

    /**
     * Makes the given (already shown) dialog the current one; a previous current dialog is
     * dismissed.
     */
    public void setCurrentDialog(MaterialDialog dialog) {
        // Passing the dialog that is already current keeps it open, and a dialog that is already
        // closed is not dismissed again.
        if (currentDialog != null && currentDialog != dialog && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = dialog;
    }

    public void showDialog(MaterialDialog dialog) {
        // The dialog must already be shown. This only records it and closes the previous one.
        setCurrentDialog(dialog);
    }

    public void showToast(String message) {
        // Null or empty messages show nothing, so callers can pass optional text straight through.
        if (message == null || message.isEmpty()) {
            return;
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showNotice(String message) {
        showToast(message);
    }

    public void showLoading(int messageRes, boolean cancelable) {
        showLoading(getString(messageRes), cancelable);
    }

    /**
     * Shows an indeterminate progress dialog; a loading dialog already shown is replaced.
     */
    public void showLoading(String message, boolean cancelable) {
        // Dismiss first, because the field is overwritten next and the old dialog could not be
        // reached afterwards.
        hideLoading();
        progressDialog = new MaterialDialog.Builder(this)
                .content(message)
                .progress(true, 0)
                .cancelable(cancelable)
                .show();
    }

    public void hideLoading() {
        // The reference is kept after dismissal. isShowing stops a second dismiss on later calls.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Tells the user that a permission the action needs was not granted.
     */
    public void showMissingPermission() {
        showToast(getString(R.string.lib_permission_missing));
    }

    public void handlePermissionDenied() {
        showMissingPermission();
    }

    /**
     * True while the activity is neither finishing nor destroyed.
     */
    public boolean isActive() {
        return !isFinishing() && !isDestroyed();
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are closed before super.onDestroy, so neither stays attached to the
        // destroyed window.
        hideLoading();
        setCurrentDialog(null);
        super.onDestroy();
    }
}

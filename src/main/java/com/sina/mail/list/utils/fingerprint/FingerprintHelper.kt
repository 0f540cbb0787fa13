package com.sina.mail.list.utils.fingerprint

import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.CancellationSignal
import android.support.v4.app.FragmentActivity

/**
 * Fingerprint unlock for the app protect password, on the platform [FingerprintManager]. While a
 * scan runs, [BiometricPromptDialog] shows its state; closing the dialog stops the scan.
 */
class FingerprintHelper private constructor(private val context: Context) {

    interface Callback {
        fun onSucceeded()
        fun onAuthenticateStart()
        fun onFailed()
        fun onError(code: Int, reason: String)
        fun onCancel()
    }

    /**
     * Null where the service is absent. isAvailable and authenticate both check it first.
     */
    private val manager: FingerprintManager? = context.getSystemService(FingerprintManager::class.java)

    /** Fingerprint hardware is present and at least one fingerprint is enrolled. */
    fun isAvailable(): Boolean {
        return manager != null && manager.isHardwareDetected && manager.hasEnrolledFingerprints()
    }

    /** Shows the prompt dialog on the calling activity and reports the scan through callback. */
    fun authenticate(callback: Callback) {
        // Without a manager, no dialog is shown and no callback is called.
        val manager = manager ?: return
        val signal = CancellationSignal()
        val dialog = BiometricPromptDialog.newInstance()
        dialog.setCallback(object : BiometricPromptDialog.AuthCallback {
            override fun onDismissed() {
                // Guarded so a dismiss after onCancel or onUsePassword does not cancel the signal
                // again.
                if (!signal.isCanceled) signal.cancel()
            }

            // The callback is not told here. It learns of the stop through onAuthenticationError
            // with the cancel code.
            override fun onUsePassword() {
                signal.cancel()
            }

            override fun onCancel() {
                signal.cancel()
                callback.onCancel()
            }
        })
        // context must be a FragmentActivity; any other Context throws ClassCastException here.
        dialog.show((context as FragmentActivity).supportFragmentManager, "fingerprint")
        callback.onAuthenticateStart()
        manager.authenticate(null, signal, 0, object : FingerprintManager.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
                dialog.updateState(BiometricPromptDialog.getStateSucceeded())
                callback.onSucceeded()
            }

            // A rejected finger does not end the scan, so only the dialog state and onFailed
            // change.
            override fun onAuthenticationFailed() {
                dialog.updateState(BiometricPromptDialog.getStateFailed())
                callback.onFailed()
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
                // A cancel comes from closing the dialog, which is already gone.
                if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    dialog.updateState(BiometricPromptDialog.getStateError())
                }
                callback.onError(errorCode, errString?.toString() ?: "")
            }
        }, null)
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context): FingerprintHelper {
            // A new helper on every call; nothing is cached between calls.
            return FingerprintHelper(context)
        }
    }
}

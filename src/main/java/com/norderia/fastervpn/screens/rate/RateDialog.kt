/*
 * Full-screen dialog asking the user to rate the app. Creating it clears
 * KeyStorage.isNeedShowRate, so it counts as shown even if the user skips it; the OK button opens
 * the app's store listing and Skip only dismisses.
 */
package com.norderia.fastervpn.screens.rate

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.norderia.fastervpn.App
import com.norderia.fastervpn.R
import com.norderia.fastervpn.repository.KeyStorage
import javax.inject.Inject

class RateDialog : DialogFragment(), View.OnClickListener {
    @Inject
    lateinit var keyStorage: KeyStorage

    companion object {
        val TAG: String = RateDialog::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (requireContext().applicationContext as App).component.inject(this)

        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.FullDialog)

        // keyStorage is usable here only because the component injected it at the start of
        // onCreate, before the lateinit field is read.
        keyStorage.isNeedShowRate = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with a null parent, so the root of dialog_rate is not measured against a
        // container's layout parameters.
        return inflater.inflate(R.layout.dialog_rate, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btnOk).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvSkip).setOnClickListener(this)
    }

    override fun onClick(view: View) {
        val appPackageName = requireContext().packageName // getPackageName() from Context or Activity object
        when (view.id) {
            R.id.tvSkip -> dismiss()
            R.id.btnOk -> {
                // The market: scheme is tried first and resolves only when a store app is
                // installed; if no activity handles it, ActivityNotFoundException switches to the
                // web listing for the same package.
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$appPackageName")
                        )
                    )
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                        )
                    )
                }
                // Dismissed after either launch path, so the dialog is gone when the user returns.
                dismiss()
            }
        }
    }
}

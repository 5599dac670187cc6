/*
 * Offers the user more time in keyStorage.countSeconds in return for watching an interstitial ad.
 * Tapping the watch button or its row swaps the buttons for progress bars and asks AdHelper to
 * load ads with this dialog as the callback. A shown ad adds 900 seconds and closes the dialog,
 * while a failure shows an error toast and restores the buttons. The host must implement
 * OnDialogListener, and the helper is told of each resume and pause.
 */
package com.norderia.fastervpn.screens.ad

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.norderia.fastervpn.App
import com.norderia.fastervpn.R
import com.norderia.fastervpn.repository.KeyStorage
import com.norderia.fastervpn.utils.ad.AdHelper
import com.norderia.fastervpn.utils.ad.InterCallback
import javax.inject.Inject

class AdDialog : DialogFragment(), View.OnClickListener, InterCallback {

    companion object {
        val TAG: String = AdDialog::class.java.simpleName
    }

    @Inject
    lateinit var keyStorage: KeyStorage

    private var listener: OnDialogListener? = null

    interface OnDialogListener

    /**
     * One helper per dialog instance, reused for every load attempt.
     */
    private var adHelper = AdHelper(true)


    override fun onCreate(savedInstanceState: Bundle?) {
        (requireContext().applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        // setStyle only takes effect if it is called before onCreateDialog builds the dialog,
        // which is why it sits in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.FullDialog)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_connect_time, null)
        // A transparent window background leaves only the layout's own drawables visible.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvGetLater).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnWatchAd).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlWatchAd).setOnClickListener(this)
    }


    override fun onResume() {
        super.onResume()
        // Passes the resumed state and the host activity on each resume, and the false state on
        // each pause below.
        adHelper.setResume(true, requireActivity())
    }

    override fun onPause() {
        super.onPause()
        adHelper.setResume(false, requireActivity())
    }

    private fun loadRewardInter() {
        showLoading()
        // Passes this dialog as the InterCallback, whose onInterShowed and onInterFailed below
        // handle the result, along with three ad unit string resources.
        adHelper.initInterAds(
            requireActivity(), this,
            R.string.ad_inter_all,
            R.string.ad_inter_all2,
            R.string.ad_inter_all3
        )
    }

    private fun showLoading() {
        requireView().findViewById<LinearLayout>(R.id.llPlusMinutes).visibility = View.INVISIBLE
        requireView().findViewById<Button>(R.id.btnWatchAd).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.tvGetLater).visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(R.id.pb).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.pb2).visibility = View.VISIBLE
    }

    private fun hideLoading() {
        // Skips the restore when llPlusMinutes is not found in the view.
        if (requireView().findViewById<LinearLayout>(R.id.llPlusMinutes)  != null) {
            requireView().findViewById<LinearLayout>(R.id.llPlusMinutes).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btnWatchAd).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvGetLater).visibility = View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.pb).visibility = View.INVISIBLE
            requireView().findViewById<ProgressBar>(R.id.pb2).visibility = View.INVISIBLE
        }
    }

    override fun onInterShowed() {
        super.onInterShowed()
        // Adds 15 * 60 = 900 seconds, so the default of 900 becomes 1800.
        keyStorage.countSeconds = keyStorage.countSeconds + 15 * 60
        dismiss()
    }

    override fun onInterFailed() {
        super.onInterFailed()
        Toast.makeText(requireContext(), R.string.error, Toast.LENGTH_LONG).show()
        hideLoading()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnWatchAd, R.id.rlWatchAd -> {
                loadRewardInter()
            }
            R.id.tvGetLater -> {
                dismiss()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnDialogListener) {
            listener = context
        } else {
            // Attaching to a host that does not implement OnDialogListener crashes at once with
            // this exception.
            throw RuntimeException(context.toString() + " must implement OnDialogListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

}

/*
 * Shows the privacy policy: a WebView with a wide viewport loads a fixed remote document, and the
 * back icon closes the screen.
 */
package com.norderia.fastervpn.screens.privacy

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import com.norderia.fastervpn.R
import com.norderia.fastervpn.screens.base.BaseActivity

class PrivacyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        initUI()
    }

    private fun initUI() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        findViewById<WebView>(R.id.webView).webViewClient = WebViewClient()

        findViewById<WebView>(R.id.webView).settings.useWideViewPort = true
        findViewById<WebView>(R.id.webView).loadUrl("https://docs.google.com/document/d/1CXx8pWueZmxtMGpVzL02QRiFc7MLbscikI2DT0KyOC8")

    }
}

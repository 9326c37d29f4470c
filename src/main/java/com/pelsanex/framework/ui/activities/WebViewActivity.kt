package com.pelsanex.framework.ui.activities

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.pelsanex.framework.app.PelsaNexConfig
import com.pelsanex.framework.ui.PelsaNexActivity

/**
 * Shows the page of the "link" extra, or for an "<appScheme>://link/<text>" link of the subscription
 * screen the terms of use or the privacy policy.
 */
class WebViewActivity : PelsaNexActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this).apply { webViewClient = WebViewClient() }
        setContentView(webView)
        val link = intent.getStringExtra("link")
            ?: if (intent.data?.lastPathSegment == "Terms and Conditions") PelsaNexConfig.termsOfUseLink else PelsaNexConfig.privacyPolicyLink
        link?.let { webView.loadUrl(it) }
    }
}

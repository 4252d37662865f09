/*
 * Runs one payment attempt and reports it to the caller through the activity result. onCreate
 * first tries the bank app named by the intent URL and, if that URL can't be parsed or no app
 * takes it, falls back to openPage, which shows the payment page in a WebView. The bank app's
 * answer is passed on unchanged in onActivityResult, while the page ends the activity itself once
 * it is sent to a payment-result URL. start launches it from a fragment, so the result returns to
 * that fragment under REQUEST_CODE.
 */
package ru.obterel.android.view.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * Pays an order: opens the bank's app through the intent URL, else the payment page. Answers
 * RESULT_OK when the bank app or the page reports the payment done, RESULT_NO_URL when there is no
 * page to open, RESULT_CANCELED when the user goes back.
 */
class PaymentActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation nothing is launched again; a bank app started earlier still answers
        // through onActivityResult.
        if (savedInstanceState != null) return
        val intentUrl = intent.getStringExtra(EXTRA_INTENT_URL).orEmpty()
        try {
            startActivityForResult(Intent.parseUri(intentUrl, Intent.URI_INTENT_SCHEME), BANK_APP)
        } catch (e: ActivityNotFoundException) {
            openPage()
        } catch (e: java.net.URISyntaxException) {
            openPage()
        }
    }

    private fun openPage() {
        val url = intent.getStringExtra(EXTRA_URL)
        if (url.isNullOrEmpty()) {
            setResult(RESULT_NO_URL)
            finish()
            return
        }
        setContentView(WebView(this).apply {
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    // Matching ignores case, so a redirect to .../paymentResult?x=1 ends the
                    // activity with RESULT_OK; any other URL returns false and loads in the
                    // WebView.
                    if (!url.contains("/paymentResult", true)) return false
                    setResult(RESULT_OK)
                    finish()
                    return true
                }
            }
            loadUrl(url)
        })
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == BANK_APP) {
            // The bank app's code passes through as is: RESULT_OK stays RESULT_OK, and backing out
            // of the bank app gives RESULT_CANCELED.
            setResult(resultCode)
            finish()
        }
    }

    companion object {
        const val REQUEST_CODE = 4242
        const val RESULT_NO_URL = 66
        private const val BANK_APP = 1
        private const val EXTRA_URL = "url"
        private const val EXTRA_INTENT_URL = "intent_url"
        private const val EXTRA_BANK_INVOICE_ID = "bank_invoice_id"

        fun start(fragment: Fragment, url: String, intentUrl: String, bankInvoiceId: String) {
            val intent = Intent(fragment.requireContext(), PaymentActivity::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_INTENT_URL, intentUrl)
                .putExtra(EXTRA_BANK_INVOICE_ID, bankInvoiceId)
            @Suppress("DEPRECATION")
            fragment.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}

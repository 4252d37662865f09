// Stand-in for Google Pay's wallet API, which no registry here serves: only what the app calls.
// The device is never ready to pay unless a test's own call sets PaymentsClient.readyToPay.
package com.google.android.gms.wallet

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object WalletConstants {
    const val ENVIRONMENT_PRODUCTION = 1
    const val THEME_LIGHT = 1
}

object Wallet {
    class WalletOptions private constructor(val environment: Int, val theme: Int) {
        class Builder {
            private var environment = 0
            private var theme = 0

            fun setEnvironment(environment: Int) = apply { this.environment = environment }

            fun setTheme(theme: Int) = apply { this.theme = theme }

            fun build() = WalletOptions(environment, theme)
        }
    }

    fun getPaymentsClient(activity: Activity, options: WalletOptions) = PaymentsClient()
}

class IsReadyToPayRequest private constructor(val json: String) {
    companion object {
        fun fromJson(json: String) = IsReadyToPayRequest(json)
    }
}

class PaymentsClient {
    /**
     * Ignores the request and returns an already completed task with readyToPay; the real client
     * asks Google Play services.
     */
    fun isReadyToPay(request: IsReadyToPayRequest): Task<Boolean> = Tasks.forResult(readyToPay)

    companion object {
        var readyToPay = false
    }
}

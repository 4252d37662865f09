// Stand-in for Yandex MapKit: keeps the API key; there are no maps here.
package com.yandex.mapkit

object MapKitFactory {
    var apiKey: String? = null
        private set

    /**
     * Only records the key.
     */
    fun setApiKey(apiKey: String) {
        this.apiKey = apiKey
    }
}

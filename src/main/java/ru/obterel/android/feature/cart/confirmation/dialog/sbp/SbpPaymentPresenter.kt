/*
 * Loads SBP banks once per presenter, filters them by a remembered query, and builds the link that
 * opens the QR payment in a chosen bank's app. setPaymentData must come before selectBank, since
 * the link is built from qrUrl.
 */
package ru.obterel.android.feature.cart.confirmation.dialog.sbp

import app.core.RxSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import moxy.MvpPresenter
import ru.obterel.android.network.service.SbpService
import sbpbank.Member
import sbppayment.SbpPaymentView

/** The SBP banks to pay in, the last used one first; a chosen bank opens the payment in its app. */
class SbpPaymentPresenter(private val sbpService: SbpService) : MvpPresenter<SbpPaymentView>() {
    private var paymentUrl = ""
    private var qrUrl = ""
    private var cacheBankPackage = ""
    private var banks = emptyList<Member>()
    private var query: String? = null
    private var selectedBank: String? = null
    private var loading: Disposable? = null

    fun setPaymentData(paymentUrl: String, qrUrl: String, cacheBankPackage: String) {
        this.paymentUrl = paymentUrl
        this.qrUrl = qrUrl
        this.cacheBankPackage = cacheBankPackage
    }

    override fun onFirstViewAttach() {
        viewState.setLoading(true)
        // On success the current query is applied again, so a search typed while loading isn't
        // lost; on failure the list is emptied; either way loading ends.
        loading = sbpService.getMembers()
            .observeOn(RxSchedulers.main())
            .doFinally { viewState.setLoading(false) }
            .subscribe({ members ->
                banks = members
                search(query)
            }, { viewState.showSearchResults(emptyList()) })
    }

    /** Banks whose name contains the query, in any case; null shows all. */
    fun search(query: String?) {
        this.query = query
        // sortedByDescending on a Boolean puts true first; the sort is stable, so the other banks
        // keep the server's order.
        viewState.showSearchResults(
            banks.filter { query == null || it.name.contains(query, ignoreCase = true) }
                .sortedByDescending { it.packageName == cacheBankPackage }
        )
    }

    /** The QR link opened in the bank's app: an intent URL with the bank's scheme and package. */
    fun selectBank(member: Member) {
        val link = qrUrl.substringAfter("://")
        val intentUrl = "intent://$link#Intent;scheme=${member.schema};package=${member.packageName};end"
        viewState.openPaymentPage(paymentUrl, qrUrl, link.substringBefore('?').substringAfterLast('/'), intentUrl)
        selectedBank = member.packageName
    }

    /** The bank paid in comes first from now on. */
    fun onPaymentSuccess() {
        selectedBank?.let { cacheBankPackage = it }
        search(query)
    }

    override fun onDestroy() {
        // Stops the members request so its callbacks don't reach a destroyed view.
        loading?.dispose()
    }
}

/*
 * Declares what the SBP payment screen can be told to do: openPaymentPage runs once and is not
 * replayed on reattach, while the list and loading state keep only their latest call.
 * SearchAdapter shows each bank by name.
 */
package sbppayment

import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.OneExecution
import sbpbank.Member
import util.TextListAdapter

interface SbpPaymentView : MvpView {
    @OneExecution
    fun openPaymentPage(url: String, qrUrl: String, bankInvoiceId: String, intentUrl: String)

    @AddToEndSingle
    fun showSearchResults(members: List<Member>)

    @AddToEndSingle
    fun setLoading(loading: Boolean)
}

class SearchAdapter(onClick: (Member) -> Unit) : TextListAdapter<Member>(Member::name, onClick)

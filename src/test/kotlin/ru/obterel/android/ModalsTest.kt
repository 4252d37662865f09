/*
 * Drives the app's small dialogs inside a started main activity and checks both their text and the
 * results they post back. results collects every bundle posted under a request key, showDialog
 * shows a dialog fragment, and text and view read children of its view. JUnit makes a new instance
 * per test, so each test gets a fresh activity.
 */
package ru.obterel.android

import android.view.View
import android.widget.TextView
import app.modal.CheckAddressModal
import app.modal.DeliveryTimeModal
import app.ui.removeaddress.RemoveAddressDialog
import app.ui.select.SelectAddressDialog
import app.ui.select.SelectGenderDialog
import app.ui.view.HeaderView
import java.util.Date
import model.Delivery.DeliveryType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModalsTest {
    private val activity = startMain()

    private fun androidx.fragment.app.Fragment.text(id: Int) = view<TextView>(id).text.toString()

    @Test
    fun checkAddressShowsTheAddressAndAnswers() {
        val results = activity.results("ru.goulash.bizon.CheckAddressModal.REQUEST_KEY")
        // Each posted bundle becomes its boolean answer, in order of arrival.
        val answers = { results.map { it.getBoolean(CheckAddressModal.RESULT_KEY) } }
        val modal = activity.showDialog(CheckAddressModal.newInstance("Lenina", "5", false))
        // Street and house are joined by a space.
        assertEquals("Lenina 5", modal.text(R.id.modal_title))
        assertEquals("Обычная доставка", modal.text(R.id.delivery_label))
        modal.click(R.id.modal_erase)
        idle()
        // The erase button answers false.
        assertEquals(listOf(false), answers())

        results.clear()
        activity.showDialog(CheckAddressModal.newInstance("Lenina", "5", false)).click(R.id.modal_confirm)
        activity.showDialog(CheckAddressModal.newInstance("Lenina", "5", false)).dismiss()
        idle()
        // A confirm and a plain dismiss post three results between them, all true, so closing
        // without choosing counts as agreeing.
        assertEquals(listOf(true, true, true), answers())

        // An empty house number leaves the street alone as the title, and the self-pickup flag
        // switches the label to pickup.
        val self = activity.showDialog(CheckAddressModal.newInstance("Lenina", "", true))
        assertEquals("Lenina", self.text(R.id.modal_title))
        assertEquals("Самовывоз", self.text(R.id.delivery_label))
    }

    /**
     * Fixes a 45-minute duration and Moscow time; the default eta, epoch zero, reads 03:00 there.
     */
    private fun deliveryTime(type: DeliveryType, available: List<DeliveryType>, eta: Date? = Date(0)) =
        activity.showDialog(DeliveryTimeModal.newInstance(type, available, eta, 45, "Europe/Moscow"))

    @Test
    fun deliveryTimeShowsTheEtaAndSendsTheChangeOnce() {
        val results = activity.results("ru.goulash.bizon.DeliveryTimeModal.REQUEST_KEY")
        val modal = deliveryTime(DeliveryType.DELIVERY, listOf(DeliveryType.SELF))
        val time = modal.view<TextView>(R.id.delivery_time)
        assertEquals("к 03:00", time.text.toString())
        assertNotNull(time.compoundDrawablesRelative[0])
        assertEquals("Доставим за 45 мин", modal.text(R.id.delivery_description))
        assertEquals("Сменить на самовывоз", modal.text(R.id.button_change_type))
        // Two quick clicks still post one result, the ordinal of the pickup display type.
        modal.view<View>(R.id.button_change_type).run { performClick(); performClick() }
        idle()
        assertEquals(listOf(DeliveryTimeModal.DisplayType.SELF.ordinal), results.map { it.getInt(DeliveryTimeModal.RESULT_KEY) })

        val noEta = deliveryTime(DeliveryType.SELF, emptyList(), null)
        // Without an eta the time text is empty and has no start icon.
        assertEquals("", noEta.text(R.id.delivery_time))
        assertNull(noEta.view<TextView>(R.id.delivery_time).compoundDrawablesRelative[0])
    }

    @Test
    fun theChangeButtonFollowsTheOfferedTypes() {
        // Pairs the current type and the offered types with the expected button text, null meaning
        // hidden: offering only the current type, or a current type of UNDEFINED, hides it, and
        // RESTAURANT with delivery and pickup both offered shows the generic choose-another text.
        val cases = listOf(
            DeliveryType.RESTAURANT to listOf(DeliveryType.DELIVERY, DeliveryType.SELF) to "Выбрать другой способ получения",
            DeliveryType.RESTAURANT to listOf(DeliveryType.RESTAURANT, DeliveryType.UNDEFINED, DeliveryType.SELF) to "Сменить на самовывоз",
            DeliveryType.DELIVERY to listOf(DeliveryType.RESTAURANT, DeliveryType.SELF) to "Сменить на самовывоз",
            DeliveryType.DELIVERY to listOf(DeliveryType.RESTAURANT) to "Сменить на в ресторане",
            DeliveryType.SELF to listOf(DeliveryType.RESTAURANT, DeliveryType.DELIVERY) to "Сменить на доставку",
            DeliveryType.SELF to listOf(DeliveryType.SELF) to null,
            DeliveryType.UNDEFINED to listOf(DeliveryType.DELIVERY) to null,
        )
        for ((types, label) in cases) {
            val button = deliveryTime(types.first, types.second).view<TextView>(R.id.button_change_type)
            // Hidden buttons compare as null, and the pair as message names the failing case.
            assertEquals(types.toString(), label, button.text.toString().takeIf { button.visibility == View.VISIBLE })
        }
    }

    @Test
    fun eachSmallDialogSendsItsAnswer() {
        val removed = activity.results(RemoveAddressDialog.REQUEST_KEY)
        activity.showDialog(RemoveAddressDialog.create()).click(R.id.confirm_button)
        activity.showDialog(RemoveAddressDialog.create()).click(R.id.cancel_button)
        val remove = activity.showDialog(RemoveAddressDialog.create())
        (remove.view<HeaderView>(R.id.header).getChildAt(1)).performClick()
        idle()
        assertNull(remove.dialog)
        assertEquals(listOf(true, false), removed.map { it.getBoolean("ru.goulash.bizon.remove_address.result_key") })

        val selected = activity.results(SelectAddressDialog.REQUEST_KEY)
        activity.showDialog(SelectAddressDialog.create()).click(R.id.confirm_button)
        activity.showDialog(SelectAddressDialog.create()).click(R.id.cancel_button)
        assertEquals(listOf(true, false), selected.map { it.getBoolean("result_key") })

        val gender = activity.results(SelectGenderDialog.REQUEST_KEY)
        activity.showDialog(SelectGenderDialog.create()).click(R.id.male_button)
        activity.showDialog(SelectGenderDialog.create()).click(R.id.female_button)
        // The male button posts 1 and the female button 2.
        assertEquals(listOf(1, 2), gender.map { it.getInt("ru.goulash.bizon.SelectGenderDialog.result_key") })
    }
}

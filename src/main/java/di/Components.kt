/*
 * Dependency wiring by hand: AppComponent copies app-wide objects onto the application,
 * InjectionComponent gives payment screens new presenters over the shared AppCache or SBP service,
 * and FragmentComponent wires a flow screen to its own Cicerone. A builder collects the fragment
 * component's parts before it is made.
 */
package di

import auth.sms.SmsFragment
import core.AppContextModule
import module.AppModule
import module.FragmentModule
import ru.obterel.android.ObterelApplication
import ru.obterel.android.feature.cart.confirmation.dialog.payment.CartChangePresenter
import ru.obterel.android.feature.cart.confirmation.dialog.payment.CartChangeRedesignDialog
import ru.obterel.android.feature.cart.confirmation.dialog.payment.CartPaymentFragment
import ru.obterel.android.feature.cart.confirmation.dialog.payment.CartPaymentPresenter
import ru.obterel.android.feature.cart.confirmation.dialog.sbp.SbpPaymentDialog
import ru.obterel.android.feature.cart.confirmation.dialog.sbp.SbpPaymentPresenter

class AppComponent(val core: AppContextModule, val module: AppModule) {
    /**
     * Copies references, so the application shares the module's single instances.
     */
    fun inject(application: ObterelApplication) {
        application.appCache = module.appCache
        application.credentialStore = module.credentialStore
        application.appWorkerFactory = module.workerFactory
    }
}

object AppComponentFactory {
    fun factory() = this

    fun create(core: AppContextModule, module: AppModule) = AppComponent(core, module)
}

/** An activity's component: the screens and dialogs shown in it get their presenters here. */
class InjectionComponent(val app: AppComponent) {
    fun inject(fragment: CartPaymentFragment) {
        // Each call makes a new presenter; the payment and change presenters share one AppCache,
        // so a change choice is seen by later readers of its state.
        fragment.presenter = CartPaymentPresenter(app.module.appCache)
    }

    internal fun inject(dialog: CartChangeRedesignDialog) {
        dialog.presenter = CartChangePresenter(app.module.appCache)
    }

    fun inject(dialog: SbpPaymentDialog) {
        dialog.presenter = SbpPaymentPresenter(app.module.sbpService)
    }
}

class FragmentComponent(val activity: InjectionComponent, val core: AppComponent, val module: FragmentModule) {
    fun inject(fragment: SmsFragment) {
        // Router and holder come from the same Cicerone, so commands sent to this router reach the
        // navigator set on this holder.
        fragment.router = module.cicerone.router
        fragment.holder = module.cicerone.getNavigatorHolder()
        fragment.analyticsUtility = core.module.analyticsUtility
    }
}

object ComponentFactory {
    fun builder() = Builder()

    class Builder {
        // Calling build before all three setters throws UninitializedPropertyAccessException, as
        // any early lateinit read does.
        private lateinit var activity: InjectionComponent
        private lateinit var core: AppComponent
        private lateinit var module: FragmentModule

        fun activity(component: InjectionComponent) = apply { activity = component }

        fun core(component: AppComponent) = apply { core = component }

        fun module(fragmentModule: FragmentModule) = apply { module = fragmentModule }

        fun build() = FragmentComponent(activity, core, module)
    }
}

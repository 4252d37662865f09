/*
 * Hosts fragments in the container of activity_main and hands screens a dependency component built
 * on the application's one. The router and navigator holder come from the application component's
 * Cicerone, while each activity makes its own AppNavigator bound to that container.
 */
package ru.obterel.android.view.base

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.github.terrakok.cicerone.androidx.AppNavigator
import di.InjectionComponent
import provider.ComponentProvider
import ru.obterel.android.ObterelApplication
import ru.obterel.android.R

/** Shows the app's screens in one container, navigated by the application's router. */
abstract class BaseActivity : AppCompatActivity(), ComponentProvider<InjectionComponent> {
    /**
     * Throws if the application has not built its component yet, so nothing here may run before
     * that.
     */
    private val appComponent get() = (application as ObterelApplication).appComponent!!

    private val injectionComponent by lazy { InjectionComponent(appComponent) }

    protected val navigator by lazy { AppNavigator(this, fragmentContainerId()) }

    override fun getComponent() = injectionComponent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    fun rootView(): View = findViewById<View>(fragmentContainerId())!!

    fun router() = appComponent.module.cicerone.router

    fun navigatorHolder() = appComponent.module.cicerone.getNavigatorHolder()

    fun fragmentContainerId() = R.id.container
}

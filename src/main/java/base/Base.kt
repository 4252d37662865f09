/*
 * Base fragment and dialog classes: each inflates the layout id its subclass gives, and the
 * component lookup walks up through parents, activity and application. BaseFragment hosts a child
 * navigation container whose navigator is attached only while the fragment is resumed.
 */
package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.Fragment
import com.github.terrakok.cicerone.NavigatorHolder
import com.github.terrakok.cicerone.androidx.AppNavigator
import com.google.android.material.bottomsheet.BottomSheetDialog
import di.AppComponent
import di.InjectionComponent
import kotlin.properties.ReadOnlyProperty
import moxy.MvpAppCompatDialogFragment
import moxy.MvpBottomSheetDialogFragment
import navigation.Router
import provider.findComponent
import ru.obterel.android.ObterelApplication
import ru.obterel.android.R
import ru.obterel.android.view.base.BaseActivity

/** A view binding made from the fragment's current view. */
fun <T> Fragment.viewBinding(bind: (View) -> T) = ReadOnlyProperty<Fragment, T> { fragment, _ -> bind(fragment.requireView()) }

/**
 * attachToRoot is false because the fragment manager adds the view; a null layout makes
 * onCreateView return null, so the fragment has no view.
 */
private fun inflate(inflater: LayoutInflater, container: ViewGroup?, layout: Int?) =
    layout?.let { inflater.inflate(it, container, false) }

abstract class BaseDialogFragment : MvpAppCompatDialogFragment() {
    abstract fun getLayoutResId(): Int?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflate(inflater, container, getLayoutResId())

    /**
     * Throws IllegalStateException when no component of the type is found up the chain.
     */
    fun <T> getComponent(type: Class<T>): T = findComponent(type)
}

abstract class BaseModal : AppCompatDialogFragment() {
    abstract fun getLayoutResId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflate(inflater, container, getLayoutResId())

    fun dismissModal() = dismiss()
}

abstract class BottomSheetFragment : MvpBottomSheetDialogFragment() {
    /** The activity's router. */
    val router: Router get() = (requireActivity() as BaseActivity).router()

    abstract fun getLayoutResId(): Int?

    abstract fun getPeekHeight(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflate(inflater, container, getLayoutResId())

    /**
     * peekHeight is set in onStart because the dialog exists by then; requireDialog throws if the
     * fragment has no dialog.
     */
    override fun onStart() {
        super.onStart()
        (requireDialog() as BottomSheetDialog).behavior.peekHeight = getPeekHeight()
    }

    fun showMessage(message: String) = Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()

    fun <T> getComponent(type: Class<T>): T = findComponent(type)
}

/** A screen with a child container of its own, navigated by its own router. */
abstract class BaseFragment : Fragment() {
    /**
     * Lazy because requireActivity only works once attached; made at the first onResume and kept,
     * it puts screens into this fragment's own child manager.
     */
    private val navigator by lazy { AppNavigator(requireActivity(), containerId(), childFragmentManager) }

    abstract fun provideHolder(): NavigatorHolder

    abstract fun provideRouter(): Router

    /**
     * Must name a container inside R.layout.fragment_flow, the layout inflated below.
     */
    fun containerId() = R.id.flow_container

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_flow, container, false)

    override fun onResume() {
        super.onResume()
        // Attached only while resumed; Cicerone buffers router commands sent while no navigator is
        // set and runs them on the next attach.
        provideHolder().setNavigator(navigator)
    }

    override fun onPause() {
        // Removed before super.onPause, the reverse of the order in onResume.
        provideHolder().removeNavigator()
        super.onPause()
    }

    fun activityComponent(): InjectionComponent = findComponent(InjectionComponent::class.java)

    /**
     * The !! throws NullPointerException if the application's component isn't set yet.
     */
    fun coreComponent(): AppComponent = (requireActivity().application as ObterelApplication).appComponent!!

    /** Where the screens of the child container post their results. */
    fun resultFragmentManager() = childFragmentManager

    /** The router of the container this fragment is shown in. */
    fun parentRouter(): Router =
        (parentFragment as? BaseFragment)?.provideRouter() ?: (requireActivity() as BaseActivity).router()

    /**
     * Does nothing by default; subclasses override it to react to touches.
     */
    open fun onTouchEvent(event: MotionEvent) = Unit
}

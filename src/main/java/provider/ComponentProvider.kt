/*
 * Component lookup: owners that implement ComponentProvider expose a component, and findComponent
 * takes the nearest one of the wanted type.
 */
package provider

import androidx.fragment.app.Fragment

interface ComponentProvider<T> {
    fun getComponent(): T
}

/** The first component of the given type up the chain: parent fragments, the activity, the application. */
fun <T> Fragment.findComponent(type: Class<T>): T {
    // Starts at the parent, not the fragment itself; requireActivity throws if the fragment is
    // detached.
    val owners = generateSequence(parentFragment) { it.parentFragment } + requireActivity() + requireActivity().application
    return owners.mapNotNull { (it as? ComponentProvider<*>)?.getComponent() }.filterIsInstance(type).firstOrNull()
        ?: error("No ${type.simpleName} above $this")
}

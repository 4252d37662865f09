/*
 * Each instance makes its own Cicerone, so each flow fragment navigates on its own.
 */
package module

import androidx.fragment.app.Fragment
import com.github.terrakok.cicerone.Cicerone

/** A flow fragment's own navigation, for its child container. */
class FragmentModule(val fragment: Fragment) {
    val cicerone = Cicerone.create()
}

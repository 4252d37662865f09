/*
 * show and hide delegate to the util visible and gone extensions.
 */
package extensions

import android.view.View
import util.gone
import util.visible

fun View.show() = visible()

fun View.hide() = gone()

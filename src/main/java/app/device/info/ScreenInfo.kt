package app.device.info

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager

/**
 * Reads display sizes and system bar dimensions through the given context.
 */
class ScreenInfo(private val context: Context) {

    /**
     * Nothing here assigns instance. It must be set before KeyboardDetector lays out, or that
     * class throws IllegalStateException.
     */
    companion object {
        /**
         *  Current screen object is a singleton, which
         * will be later used by other classes.
         */
        var instance: ScreenInfo? = null
    }

    /**
     * Returns current window size of the device.
     *
     * @return  device's current window size
     */
    val windowSize: Point
        get() {
            var size: Point? = null
            try {
                val window = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val display = window.defaultDisplay
                size = Point()
                // getSize reports the area available to the app. getRealSize below reports the
                // whole display, including system decorations.
                display.getSize(size)
            } catch (e: Exception) {
                // falls back to a default size below
            }
            // A failed lookup or a width under 100 px is treated as unusable. It is replaced by
            // 800x480 in landscape, otherwise by 480x800.
            if (size == null || size.x < 100) {
                val orientation = context.resources.configuration.orientation
                return if (orientation == Configuration.ORIENTATION_LANDSCAPE) Point(800, 480) else Point(
                    480,
                    800
                )
            }
            return size
        }

    /**
     * Returns real screen size of the device.
     *
     * @return  device's current screen size.
     */
    val realScreenSize: Point
        get() {
            var size: Point? = null
            try {
                val window = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val display = window.defaultDisplay
                size = Point()
                display.getRealSize(size)
            } catch (e: Exception) {
                // falls back to a default size below
            }
            if (size == null || size.x < 100) {
                val orientation = context.resources.configuration.orientation
                return if (orientation == Configuration.ORIENTATION_LANDSCAPE) Point(800, 480) else Point(
                    480,
                    800
                )
            }
            return size
        }

    /**
     * Converts dp to px.
     *
     * @param dip - The dp which should be converted to px.
     * @return  The value in px, rounded to the nearest integer.
     */
    fun dpToPx(dip: Float): Int {
        val metrics = DisplayMetrics()
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        manager.defaultDisplay.getMetrics(metrics)
        // For example, 16 dp at density 2.0 gives 32 px, and 3 dp at density 1.5 gives 4.5, which
        // rounds to 5.
        return Math.round(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dip, metrics
            )
        )
    }

    /**
     * Returns the height of the navigation bar.
     *
     * @return The height of the navigation bar.
     */
    fun getNavigationBarHeight(): Int {
        var result = 0
        val resourceId = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the platform defines no such dimen, and then the height
        // stays 0.
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    /**
     * Returns the height of the status bar.
     *
     * @return The height of the status bar.
     */
    fun getStatusBarHeight(): Int {
        var result = 0
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }
}

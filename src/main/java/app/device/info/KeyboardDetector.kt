/*
 * Watches layout passes of the popup's content view and takes a gap of more than 300 px between
 * the real screen height and the bottom of the visible frame to mean an open keyboard. Each open
 * gap is saved per orientation in SettingsStore, and keyboardHeight reads it back, with a fallback
 * sized from the screen. On each change of visibility it notifies the required listener first,
 * then every weakly held listener that is still alive. ScreenInfo.instance must be set before the
 * first layout pass, or that pass throws.
 */
package app.device.info

import app.logging.Logger
import app.settings.SettingsStore
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.view.ViewTreeObserver
import android.widget.PopupWindow
import java.lang.ref.WeakReference

class KeyboardDetector : PopupWindow() {
    private val logger :  Logger = Logger.getLogger("KeyboardDetector")
    /**
     * Must be assigned before the first visibility change, since lateinit throws on access while
     * unset.
     */
    lateinit var onKeyBoardVisibilityChangeListener: KeyboardVisibilityListener
    var keyboardVisible : Boolean = false
    var layoutCount : Int = 0
    var screenSize: Point? = null
    /**
     * Entries are held weakly, so registering here does not keep a listener alive; cleared entries
     * are skipped but stay in the list.
     */
    var listeners: MutableList<WeakReference<KeyboardVisibilityListener>> =
        mutableListOf()

    val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        layoutCount++
        screenSize = ScreenInfo.instance?.realScreenSize ?: throw IllegalStateException("Not Initialized. Set ScreenInfo.instance first")

        val visibleFrame = Rect()
        contentView.getWindowVisibleDisplayFrame(visibleFrame)
        // Example: a real height of 2000 and a visible bottom of 1200 give 800, which counts as
        // open; a gap of 300 or less counts as closed.
        val heightDiff: Int = screenSize!!.y - visibleFrame.bottom
        val isVisible = heightDiff > 300
        // Only open states save a height, so a closed pass keeps the last saved value for that
        // orientation.
        if (isVisible) {
            if (landscape()) {
                val store = SettingsStore.getInstance()
                store.save(store.landscapeKey, heightDiff)
            } else {
                val store = SettingsStore.getInstance()
                store.save(store.portraitKey, heightDiff)
            }
        }

        logger.log("KeyBoardDetector KeyboardHeight=%s,landscape=%s, open=%s",keyboardHeight,landscape(), isVisible)

        // Listeners fire only on a transition, not on every layout pass.
        if (keyboardVisible != isVisible) {
            keyboardVisible = isVisible
            (ScreenInfo.instance ?: throw IllegalStateException("Not Initialized. Set ScreenInfo.instance first")).let {
                // The height argument is the screen height minus the stored keyboard height, e.g.
                // 2000 - 800 = 1200, and extraSize is always 0.
                onKeyBoardVisibilityChangeListener.onKeyboardVisibilityChanged(
                    isVisible, it.realScreenSize.y - keyboardHeight, it.getStatusBarHeight(),
                    it.getNavigationBarHeight(), 0
                )


                for (weakListener : WeakReference<KeyboardVisibilityListener> in listeners) {
                    val holder = weakListener.get()
                    holder?.onKeyboardVisibilityChanged(
                        isVisible, it.realScreenSize.y - keyboardHeight, it.getStatusBarHeight(),
                        it.getNavigationBarHeight(), 0
                    )
                }
            }
        }
        keyboardVisible = isVisible
    }

    val keyboardHeight: Int
        get() {
            val keyBoardHeight= if (landscape()) {
                val store = SettingsStore.getInstance()
                store.load(store.landscapeKey, 0) as Int
            } else {
                val store = SettingsStore.getInstance()
                store.load(store.portraitKey, 0) as Int
            }
            // A stored value of 0 or less means no height has been measured yet for this
            // orientation.
            return if (keyBoardHeight <= 0)  defaultKeyboardHeight else keyBoardHeight
        }

    val defaultKeyboardHeight: Int
        get() {
        var screenSizeInt = 0
        // screenSize stays null until the first layout pass; until then the fixed 480 or 640 is
        // returned.
        screenSize?.let {
            // Get screen orientation
            if (landscape()) {
                // Landscape takes the shorter side and portrait the longer, e.g. 1080x2000 in
                // portrait gives 2000 / 2 = 1000.
                screenSizeInt = if (it.x >= it.y) {
                    it.y
                } else {
                    it.x
                }
            } else {
                screenSizeInt = if (it.x <= it.y) {
                    it.y
                } else {
                    it.x
                }
            }
            return  screenSizeInt / 2
        }
            return if (landscape()) 480 else 640
        }

    fun landscape(): Boolean {
        // Reads the content view's configuration, so contentView must be set before this is
        // called.
        return contentView.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    interface KeyboardVisibilityListener {
        /**
         * Called when the keyboard visibility has changed.
         *
         * @param visible           True if keyboard is visible
         * @param keyboardHeightPx  Real screen height minus the keyboard height, in pixels
         * @param statusBarHeightPx     Height of the status bar in pixels
         * @param navigationBarHeightPx Height of the navigation bar in pixels
         */
        fun onKeyboardVisibilityChanged(
            visible: Boolean,
            keyboardHeightPx: Int,
            statusBarHeightPx: Int,
            navigationBarHeightPx: Int,
            extraSize: Int
        )
    }
}

package app.device.info

import app.context.ContextProvider
import android.os.Handler
import android.os.Looper
import android.widget.Toast

object ToastUtil {
    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Show toast
     *
     * @param message message to show
     * @param duration time to show
     */
    fun showToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
        // With no context available, the message is dropped without showing. The toast is built on
        // the main looper, so any thread may call this.
        val context = ContextProvider.instance.getContext() ?: return
        handler.post { Toast.makeText(context, message, duration).show() }
    }
}

package app.context;

import android.content.Context;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.util.ResourcesUtil;

/** The application context for the device-info library: the SDK's, else the running Application. */
public class ContextProvider {
    public static final ContextProvider instance = new ContextProvider();

    public Context getContext() {
        if (ValroVanContext.context == null) {
            ValroVanContext.context = ResourcesUtil.getApplicationByReflection();
        }
        return ValroVanContext.context;
    }
}

/*
 * Resolves resource ids by name within the app's package and applies a configured language to the
 * app's Resources. One lazily created shared instance caches the package name and Resources from
 * ValroVanContext.context, falling back to the current Application found through ActivityThread
 * when that is unset, and applies the locale once at construction. The language comes from
 * ValroVanContext.language, or FusionSdkContext.language when that is empty, and selectLocale
 * turns it into a Locale.
 */
package com.valrovan.official.util;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.sdk.common.FusionSdkContext;

import java.lang.reflect.Method;
import java.util.Locale;

public class ResourcesUtil {
	private String mPackageName;
	private Resources mResources;
    private static ResourcesUtil resourcesUtil;

    /**
     * Not synchronized; the instance is created on the first call.
     */
    public static ResourcesUtil get(){
        if(resourcesUtil == null) {
            resourcesUtil = new ResourcesUtil();
        }
        return resourcesUtil;
    }

	public ResourcesUtil() {
	    try {
            //ValroVanContext.context为null时，自己获取当前的Application
            if (ValroVanContext.context == null){
                // Writes the shared field itself, so later readers of ValroVanContext.context see
                // this Application too.
                ValroVanContext.context = getApplicationByReflection();
            }
            mPackageName = ValroVanContext.context.getPackageName();
            mResources = ValroVanContext.context.getResources();
            setupLocale();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
	}

    public static Application getApplicationByReflection() {
        try {
            // currentApplication is a hidden framework method, hence reflection; any failure
            // returns null.
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method method = activityThread.getMethod("currentApplication");
            return (Application) method.invoke(null, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
	 * 获取资源id
	 *
	 * @param name
	 *            资源名称(R.id.xxx name->xxx)
	 * @return 对应的id
	 */
	public int getId(String name) {
		// Each id getter returns 0 when no resource of that name and type exists in the package.
		return mResources.getIdentifier(name, "id", mPackageName);
	}

	public int getLayout(String name) {
		return mResources.getIdentifier(name, "layout", mPackageName);
	}

	public int getDrawable(String name) {
		return mResources.getIdentifier(name, "drawable", mPackageName);
	}

    public int getDimen(String name) {
        return mResources.getIdentifier(name, "dimen", mPackageName);
    }


	public int getAnim(String name) {
		return mResources.getIdentifier(name, "anim", mPackageName);
	}

	public int getString(String name) {
		return mResources.getIdentifier(name, "string", mPackageName);
	}

    public int getColor(String name) {
        return mResources.getIdentifier(name, "color", mPackageName);
    }

	public int getStyle(String name) {
		return mResources.getIdentifier(name, "style", mPackageName);
	}

	public int getRaw(String name) {
		return mResources.getIdentifier(name, "raw", mPackageName);
	}

	public int getXml(String name) {
		return mResources.getIdentifier(name, "xml", mPackageName);
	}

	public boolean getBool(String name){
		int id =  mResources.getIdentifier(name, "bool", mPackageName);
		if(id!=0){
			return mResources.getBoolean(id);
		}

		return false;
	}

    public String[] getStringArray(String name) {
        int resId = mResources.getIdentifier(name, "array", mPackageName);
        if (resId != 0) {
            return mResources.getStringArray(resId);
        }
        // Returns an empty array rather than null so callers can iterate without a check.
        return new String[] {};
    }

	public Resources getResources(){
		return mResources;
	}

	public void setupLocale() {
	    String language = "";
		// ValroVanContext.language takes precedence, and FusionSdkContext.language is the fallback.
		if(TextUtils.isEmpty(ValroVanContext.language)){
			language = FusionSdkContext.language;
		}else{
			language = ValroVanContext.language;
		}
		// An empty language leaves the configuration untouched here, whereas applyConfiguration
		// then falls back to the default locale.
		if(!TextUtils.isEmpty(language)){
			// 获取语言选项
			Locale locale = selectLocale(language);
			// 设置应用语言类型
			Configuration configuration = mResources.getConfiguration();
            configuration.setLocale(locale);
            configuration.setLayoutDirection(locale);
			// This updates the shared Resources that every getter and caller of getResources uses.
			mResources.updateConfiguration(configuration,mResources.getDisplayMetrics());
		}
	}

    public void applyConfiguration(Configuration newConfig) {
		if (mResources != null && newConfig != null) {
		    // Works on a copy so the caller's Configuration is not modified.
		    Configuration configuration = new Configuration(newConfig);
			String language = "";
			if(TextUtils.isEmpty(ValroVanContext.language)){
				language = FusionSdkContext.language;
			}else{
				language = ValroVanContext.language;
			}
			Locale locale = selectLocale(language);
            configuration.setLocale(locale);
            configuration.setLayoutDirection(locale);
			mResources.updateConfiguration(configuration, mResources.getDisplayMetrics());
		}
	}

    /**
     * 根据语言标识获取Locale，支持"语言-地区"形式（地区可带r前缀）
     */
    public static Locale selectLocale(String configLanguage) {
        // 获取语言选项
        Locale locale = null;
        if(TextUtils.isEmpty(configLanguage)){
            locale = Locale.getDefault();
        }else if("zh".equals(configLanguage)){
            locale = Locale.SIMPLIFIED_CHINESE;
        }else if("tw".equals(configLanguage)){
            locale = Locale.TRADITIONAL_CHINESE;
        }else if("en".equals(configLanguage)){
            locale = Locale.ENGLISH;
        }else{
            // Other values split at the first hyphen into language and region, dropping a leading
            // 'r' on the region as in Android resource qualifiers: "pt-rBR" gives "pt" and "BR",
            // while "fr" gives "fr" with an empty region; index > 0 means a leading hyphen keeps
            // the whole string as the language.
            int index = configLanguage.indexOf("-");
            String country = "";
            String language = configLanguage;
            if(index > 0){
                language = configLanguage.substring(0, index);
                country = configLanguage.substring(index+1);
                if(country != null && country.charAt(0) == 'r'){
                    country = country.substring(1);
                }
            }
            locale = new Locale(language, country);
        }
        return locale;
    }
}

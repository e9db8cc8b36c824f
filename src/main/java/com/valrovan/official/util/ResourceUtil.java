/*
 * Looks up resources by name and type in the caller's own package and reads their values. Each
 * getter falls back to 0, "", null or false when the name is unknown, since getIdentifier then
 * yields 0.
 */
package com.valrovan.official.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceUtil {

	public static int getResourceIdByName(Context context,String resourceType,String resourceName){
		// Arguments go name, type, package, the order getIdentifier expects, e.g. ("app_name",
		// "string", package).
		return context.getResources().getIdentifier(resourceName, resourceType, context.getPackageName());
	}

	public static int getColorByName(Context context,String name){
		int id = getResourceIdByName(context,"color", name);
		if(id != 0){
			return context.getResources().getColor(id);
		}
		return 0;
	}
	
	public static String getStringByName(Context context,String name){
		int id = getResourceIdByName(context,"string", name);
		if(id != 0){
			return context.getResources().getString(id);
		}
		return "";
	}

	public static int getDimenByName(Context context,String name){
		int id = getResourceIdByName(context,"dimen", name);
		if(id != 0){
			// Returns the dimension converted to whole pixels for the current display, not the raw
			// value.
			return context.getResources().getDimensionPixelSize(id);
		}
		return 0;
	}
	
	public static Drawable getDrawableByName(Context context, String name){
		int id = getResourceIdByName(context,"drawable", name);
		if(id != 0){
			return context.getResources().getDrawable(id);
		}
		return null;
	}
	public static int getIntegerByName(Context context, String name){
		int id = getResourceIdByName(context,"integer", name);
		if(id != 0){
			return context.getResources().getInteger(id);
		}
		return 0;
	}
	public static boolean getBooleanByName(Context context, String name){
		int id = getResourceIdByName(context,"bool", name);
		if(id != 0){
			return context.getResources().getBoolean(id);
		}
		return false;

	}
}

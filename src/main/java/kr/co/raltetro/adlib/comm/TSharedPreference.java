/*
 * Reads and writes values in app-private SharedPreferences files named by the caller: one instance
 * method reads a string, and two static methods store and read a string set.
 */
package kr.co.raltetro.adlib.comm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class TSharedPreference {
	private static TSharedPreference mSharePreInstance;
	

	/**
	 * Creates the single instance on first call; the set methods are static and do not need it.
	 */
	public static TSharedPreference getInstance(){
		if(null == mSharePreInstance){
			mSharePreInstance = new TSharedPreference();
		}
		
		return mSharePreInstance;
	}
	
	public String getPreferences(Context aContext, String aPrefName, String aKey){
		SharedPreferences prefs = aContext.getSharedPreferences(aPrefName,Context.MODE_PRIVATE);
		
		// A missing key yields an empty string rather than null.
		String cookies = prefs.getString(aKey, "");
		
		return cookies;
	}

	public final static void putSharedPreCookies(Context aContext,String aPrefName,String aKey,HashSet<String> aValue){
		
		SharedPreferences preName = aContext.getSharedPreferences(aPrefName,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preName.edit();

		editor.putStringSet(aKey, aValue);
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a read right after already sees the new set.
		editor.apply();
	}

	public final static Set<String> getSharedPreCookies(Context aContext,String aPrefName,String aKey,HashSet<String> aDefaultSet){
		
		SharedPreferences preName = aContext.getSharedPreferences(aPrefName,Context.MODE_PRIVATE);
		
		// Returns aDefaultSet when the key is absent.
		return preName.getStringSet(aKey, aDefaultSet);
	}	
}

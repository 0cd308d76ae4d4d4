/*
 * Thin wrapper over Android SharedPreferences. The generic putValue and getValue methods open a
 * named private file on each call, and the shorter helpers fix that name to one default file so
 * the rest of the app reads and writes a single store by key. Writes use commit, so they reach
 * storage synchronously before the method returns.
 */
package com.elritia.hairdress.design.db;

import android.content.Context;
import android.content.SharedPreferences;

public class SharepreferenceUserInfo {
	Context con;
	/**
	 * Default file behind getUrl, getString, getBoolean and their setters.
	 */
	private static String fileName = "articleShare";
	public SharepreferenceUserInfo(Context con){
		this.con = con;
	}
	
	 public static void putValue(Context con, String fileName, String keys , String vaule){
	    	SharedPreferences sharePf = con.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	    	SharedPreferences.Editor edit = sharePf.edit();
	        edit.putString(keys, vaule);
	        edit.commit();
	 } 
	 
	 public static void putValue(Context con, String fileName, String keys , boolean vaule){
	    	SharedPreferences sharePf = con.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	    	SharedPreferences.Editor edit = sharePf.edit();
	        edit.putBoolean(keys, vaule);
	        edit.commit();
	 }
	 
	 public static String getValue(Context con, String fileName, String keys){
	    	SharedPreferences sharePf = con.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	    	// A key that was never written reads as an empty string, which callers treat as unset.
	    	return sharePf.getString(keys, "");
	 }
	 
	 public static boolean getBooleanValue(Context con, String fileName, String keys){
	        SharedPreferences sharePf = con.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	        // A boolean key that was never written reads as false.
	        return sharePf.getBoolean(keys, false);
	 }
	 
	public static String getUrl(Context con){
		return getValue(con, fileName,"url");
	}
	public static void setUrl(Context con, String url){
		// The service address lives under the "url" key in the default file.
		putValue(con, fileName,"url", url);
	}

	public static String getString(Context context,String key){
		return getValue(context,fileName,key);
	}

	public static void putString(Context context,String key,String value){
		putValue(context,fileName,key,value);
	}

	public static boolean getBoolean(Context context,String key){
		return getBooleanValue(context,fileName,key);
	}

	public static void putBoolean(Context context,String key,boolean value){
		putValue(context,fileName,key,value);
	}
}

/*
 * Static helpers over a second private SharedPreferences file, separate from SharedPref's file.
 * They store plain strings, and they try to persist Bluetooth devices as JSON text and read them
 * back into a map. SplashScreen wipes this file on start and on touch, so values here last only
 * until the splash screen runs again.
 */
package com.jalbevel.fruitvegonlinemobile1;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedPrefrenceManager {

    private static final String MY_PREFS_NAME = "BONRIX";

    private static SharedPreferences sharedPref;
    private static SharedPreferences.Editor editor;

    public static String DEVICENAME="devicename";
    public static String PREFIX="prefix";
    public static String ONOFF="onoff";
    public static String WEIGHT="weight";


    public static void setString(Activity activity, String key, String value) {
        sharedPref = activity.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        editor.putString(key, value);
        editor.apply();
    }
    /**
     * Turns the device's String.valueOf text into a JSONObject and stores that JSON under key. If
     * the text does not parse as JSON, the stack trace is printed and nothing is written.
     */
    public static void saveMap(Activity activity,String key,BluetoothDevice inputMap){
        sharedPref = activity.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPref != null){
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(String.valueOf(inputMap));
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            String jsonString = jsonObject.toString();
            SharedPreferences.Editor editor = sharedPref.edit();
            // Removes the key and commits synchronously, then writes the new value in a second
            // synchronous commit.
            editor.remove(key).commit();
            editor.putString(key, jsonString);
            editor.commit();
        }
    }

    public static Map<String,BluetoothDevice > loadMap(Context activity,String key){
        Map<String,BluetoothDevice > outputMap = new HashMap<String,BluetoothDevice >();
        SharedPrefrenceManager.sharedPref = activity.getSharedPreferences(SharedPrefrenceManager.MY_PREFS_NAME, Context.MODE_PRIVATE);
        try{
            if (SharedPrefrenceManager.sharedPref != null){
                // A missing key defaults to the text of an empty JSON object, which yields an
                // empty map.
                String jsonString = SharedPrefrenceManager.sharedPref.getString(key,(new JSONObject()).toString());
                JSONObject jsonObject = new JSONObject(jsonString);
                Iterator<String> keysItr = jsonObject.keys();
                while(keysItr.hasNext()) {
                    String k = keysItr.next();
                    // Each JSON value is cast to BluetoothDevice. A stored string or number throws
                    // ClassCastException, which the catch below prints, and the map is returned
                    // with only the entries gathered before the failure.
                    BluetoothDevice v = (BluetoothDevice) jsonObject.get(k);
                    outputMap.put(k,v);
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return outputMap;
    }
    public static String getString(Context activity, String key) {
        sharedPref = activity.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        String value = sharedPref.getString(key, "");
        return value;
    }
    public static void clearPrefs(Activity activity){
        sharedPref = activity.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        editor.clear().apply();
    }
}

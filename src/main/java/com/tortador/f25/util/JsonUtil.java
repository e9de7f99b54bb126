/*
 * Builds and reads the small JSON messages sent to and received from the device. Both creatJson
 * forms write an object with the keys Type and Cmd, where Cmd is an int or a string, and
 * getResultJson turns the Type and Result of a reply into a JsonInfo.
 */
package com.tortador.f25.util;

import android.util.Log;

import com.tortador.f25.model.JsonInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    private static final String TAG = "JsonObjectIUtil";

    public static String creatJson(String Type,int Cmd) {

        JSONObject pJson = new JSONObject();

        try {
            pJson.put("Type", Type);
            pJson.put("Cmd", Cmd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG,"creatJson :"+ pJson.toString()+pJson.toString().length());
        return pJson.toString();

    }

    /**
     * Cmd carries the string, so the device sees the same key in both forms; a null date leaves
     * Cmd out, because put with a null value removes the key.
     */
    public static String creatJson(String Type,String date) {

        JSONObject pJson = new JSONObject();

        try {
            pJson.put("Type", Type);
            pJson.put("Cmd", date);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG,"creatJson :"+ pJson.toString()+pJson.toString().length());
        return pJson.toString();

    }

    /**
     * Returns null for null input, for text that is not a JSON object, or for a missing or
     * unreadable Type or Result; parse errors are only logged.
     */
    public static JsonInfo getResultJson(String result){
        JsonInfo mJsonInfo=null;
        if (null != result) {
            Log.d("TcpService", "result" + result);
            try {

                JSONObject jsonObject = new JSONObject(result);
                // Wifi_Name and Init replies carry Result as a string; for every other Type,
                // Result is read with getInt, which fails on a value that is not numeric.
                if (jsonObject.getString("Type").equals("Wifi_Name")|| jsonObject.getString("Type").equals("Init")){
                    mJsonInfo=new JsonInfo(jsonObject.getString("Type"),jsonObject.getString("Result"));
                }else {
                    mJsonInfo=new JsonInfo(jsonObject.getString("Type"),jsonObject.getInt("Result"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("TcpService", "e.printStackTrace():"+e.toString());
            }
            Log.d("TcpService", "jsonInfo.toString():"+String.valueOf(mJsonInfo));
        }
        return mJsonInfo;
    }
}

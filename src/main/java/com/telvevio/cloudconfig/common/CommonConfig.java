/*
 * Lazily created singleton over one private SharedPreferences file, offering string and long get
 * and put. The constructor takes the application context from CloudConfigEnv, so that context must
 * be available before the first getInstanse call.
 */
package com.telvevio.cloudconfig.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvevio.cloudconfig.init.CloudConfigEnv;

public class CommonConfig {
    private final String NAME="cloudconfig";
    private Context mContext;
     private SharedPreferences sp;

     private static volatile CommonConfig mInstance;



    private CommonConfig(){
        mContext = CloudConfigEnv.getApplicationContext();
        sp = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking; mInstance is volatile, so a second thread never sees a half-built
     * instance.
     */
    public static CommonConfig getInstanse(){
        if(mInstance == null){
            synchronized (CommonConfig.class){
                if(mInstance == null){
                    mInstance = new CommonConfig();
                }
            }
        }

        return mInstance;
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the caller blocks until the value is stored.
        editor.commit();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putLong(String key, Long value) {
        SharedPreferences.Editor editor = sp.edit();
        // The Long is unboxed here, so a null value throws NullPointerException.
        editor.putLong(key, value);
        editor.commit();
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }



}

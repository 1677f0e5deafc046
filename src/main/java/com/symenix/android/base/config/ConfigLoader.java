/*
 * Reads a raw resource fully into a string and, when it is non-empty, maps that JSON onto the
 * caller's class with Gson; a failed read yields null instead of an exception.
 */
package com.symenix.android.base.config;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ConfigLoader  {

    public static <T> T getConfigObject(Context context, int rawResID, Class<T> converter) throws JsonSyntaxException {
        String configsJson = loadConfigJson(context,rawResID);
        // An empty resource or a failed read both give null here, while malformed JSON throws
        // JsonSyntaxException to the caller.
        return TextUtils.isEmpty(configsJson) ? null : new Gson().fromJson(configsJson,converter);
    }

    //Load JSON format configuration from a raw resource
    private static String loadConfigJson(Context context, int rawResID) {
        BufferedInputStream bs = null;
        String result = null;

        try {
            bs = new BufferedInputStream(context.getResources().openRawResource(rawResID));

            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;

            // read returns -1 only at end of stream, so every chunk of up to 1024 bytes is copied.
            while ((len = bs.read(buffer)) > -1) {
                bo.write(buffer,0,len);
            }

            // Decoded with the platform default charset.
            result = bo.toString();
        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            if(bs != null){
                try{
                    bs.close();
                }catch(IOException ignored){

                }
            }
        }

        return result;
    }
}

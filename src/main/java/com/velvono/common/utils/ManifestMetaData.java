/*
 * Reads values from the application's meta-data entries declared in its manifest, looked up
 * through the PackageManager for the app's own package. String values pass through readString and
 * have "[str]" removed by getString; integers are read and returned as text by readNumber.
 */
package com.velvono.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ManifestMetaData {
    /**
     * Returns "" when package lookup fails or the app has no meta-data, but null when meta-data
     * exists without this key.
     */
    private static String readString(Context context, String keyName){
        String resultData = "";

        try {
            ApplicationInfo appi = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle =  appi.metaData;
            resultData = bundle.getString(keyName);
        } catch (Exception ex) {
        }
        return resultData ;
    }
    /**
     * A missing key or missing meta-data gives "0", a package lookup failure gives "", and any
     * other exception inside leaves null.
     */
    public static String readNumber(Context context, String keyName){
        String resultData = null;

        try {
            ApplicationInfo appi = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle =  appi.metaData;
            try{
                int number = bundle == null ? 0 : bundle.getInt(keyName);
                resultData = String.valueOf(number);
            }catch (Exception e) {

            }
        } catch (PackageManager.NameNotFoundException e) {
            resultData = "";
        }
        return resultData ;
    }
    public static String getString(Context context, String keyName){
        String result = readString(context, keyName);
        if (result == null) return null;
        else{
            // Every "[str]" marker is removed, wherever it appears in the value.
            return result.replace("[str]","");
        }
    }
}

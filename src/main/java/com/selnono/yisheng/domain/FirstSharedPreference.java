/*
 * Keeps three integer flags under the keys NEWVERSON, NEWVERSON2 and NEWVERSON4 in the app's
 * default shared preferences. Each setter writes one key and each getter reads the same key back.
 * Every call fetches the preferences again through MDApplication.getInstance(), so that call must
 * return a non-null instance before any method here is used. The three keys are independent, so
 * setting one never changes the others.
 */
package com.selnono.yisheng.domain;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selnono.yisheng.MDApplication;

public class FirstSharedPreference {
    /**
     * 用户登录新版本
     * @param value
     */
    public static void setLoginNewVerson(int value) {
        SharedPreferences preference = PreferenceManager
                .getDefaultSharedPreferences(MDApplication.getInstance()
                        .getApplicationContext());
        SharedPreferences.Editor editor = preference.edit();
        // commit() finishes the write on the calling thread before returning, so a getter called
        // right after sees the new value.
        editor.putInt("NEWVERSON", value).commit();
    }

    public static int getLoginNewVerson() {
        SharedPreferences preference = PreferenceManager
                .getDefaultSharedPreferences(MDApplication.getInstance()
                        .getApplicationContext());
        // A key that was never written reads as 1, the same as an explicit 1, so callers cannot
        // tell the two apart.
        return preference.getInt("NEWVERSON", 1);
    }

    public static void setLoginNewVerson2(int value) {
        SharedPreferences preference = PreferenceManager
                .getDefaultSharedPreferences(MDApplication.getInstance()
                        .getApplicationContext());
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt("NEWVERSON2", value).commit();
    }

    public static int getLoginNewVerson2() {
        SharedPreferences preference = PreferenceManager
                .getDefaultSharedPreferences(MDApplication.getInstance()
                        .getApplicationContext());
        return preference.getInt("NEWVERSON2", 1);
    }

    public static void setLoginNewVerson4(int value) {
        SharedPreferences preference = PreferenceManager
                .getDefaultSharedPreferences(MDApplication.getInstance()
                        .getApplicationContext());
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt("NEWVERSON4", value).commit();
    }

    public static int getLoginNewVerson4() {
        SharedPreferences preference = PreferenceManager
                .getDefaultSharedPreferences(MDApplication.getInstance()
                        .getApplicationContext());
        return preference.getInt("NEWVERSON4", 1);
    }

}

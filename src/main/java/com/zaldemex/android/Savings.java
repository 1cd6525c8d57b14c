/*
 * Persists the signed-in user and a pending FCM token through Hawk under two fixed keys, and reads
 * the device's ANDROID_ID. Helper.sendFCMToken stores the token here before sending it and clears
 * it after success.
 */
package com.zaldemex.android;

import android.content.Context;
import android.provider.Settings;

import com.orhanobut.hawk.Hawk;
import com.zaldemex.android.fragment.FragmentBase;
import com.zaldemex.android.model.ModelUser;

public class Savings {
    private static final String HAWKKEY_USER = "hawk_user";
    private static final String HAWKKEY_FCMTOKEN = "hawk_fcmtoken";

    /* User */
    public static final void saveUser(ModelUser user) {
        Hawk.put(HAWKKEY_USER, user);
    }
    public static final ModelUser getUser() {
        return Hawk.get(HAWKKEY_USER, null);
    }
    public static void revokeUser() {
        Hawk.delete(HAWKKEY_USER);
    }
    /**
     * Returns an empty string, never null, when no user is stored or the user has no token.
     */
    public static String getToken() {
        ModelUser user = getUser();
        if(user == null) return "";
        if(user.token == null) return "";
        return user.token;
    }
    //FCM Token
    public static void saveFCMToken(String token) {
        Hawk.put(HAWKKEY_FCMTOKEN, token);
    }
    public static String getFCMToken() {
        return Hawk.get(HAWKKEY_FCMTOKEN, null);
    }
    /* Device ID */
    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    /**
     * The fragment must be attached, since it passes its activity on as the Context.
     */
    public static String getDeviceID(FragmentBase fragmentBase) {
        return getDeviceID(fragmentBase.getActivity());
    }
}

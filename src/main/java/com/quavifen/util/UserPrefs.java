/*
 * Keeps the logged-in user's profile and access token in the private SharedPreferences file
 * "user". Every read and write except the logout paths first passes checkStoragePermission. When
 * either storage permission is missing, that check asks for both through EasyPermissions and
 * returns false. The caller then gets a default ("", -1 or false), or its write is dropped. logout
 * and logoutUser skip the check, clear only the isLogin flag and broadcast "loginOutSuccess".
 */
package com.quavifen.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.seldevo.android.R;

import pub.devrel.easypermissions.EasyPermissions;

public class UserPrefs {
    /**
     * Every method here opens this one file name. Changing it loses access to values already
     * stored.
     */
    public static final String PREF_NAME = "user";

    /**
     * Both must be granted: hasPermissions is asked about the whole array, and requestPermissions
     * asks for both at once.
     */
    private static String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * saveUser
     * 保存用户信息
     */
    public static void saveUser(Context context, int userId, String userName, String nickname, String accessToken, String headImg, boolean isLogin, String mobile, String password) {
        // Without permission nothing is saved and nothing tells the caller so.
        if (checkStoragePermission(context)) {
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            editor.putInt("user_id", userId);
            editor.putString("user_name", userName);
            editor.putString("nickname", nickname);
            editor.putString("access_token", accessToken);
            editor.putString("head_img", headImg);
            // isLogin is the only field the logout methods change afterwards. The id, name, token
            // and the rest remain stored.
            editor.putBoolean("isLogin", isLogin);
            editor.putString("mobile", mobile);
            // 不保存明文密码，并清除旧版本保存的密码
            editor.remove("password");

            // commit writes synchronously on the calling thread, so later reads see these values.
            editor.commit();
        }
    }

    /**
     * logout
     * 登出
     */
    public static void logout(Context context) {
        // 登出不需要存储权限
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Only the flag is cleared. The access token and profile stay in the file.
        editor.putBoolean("isLogin", false);
        editor.commit();

        // Broadcast after commit, so a receiver reading isLogin already sees false.
        sendLogoutBroadcast(context);
    }

    /**
     * sendLogoutBroadcast
     * 发送登出广播
     */
    public static void sendLogoutBroadcast(Context context) {
        Intent intent = new Intent();
        // An action-only Intent: receivers must register for this exact string to hear about
        // logout.
        intent.setAction("loginOutSuccess");
        context.sendBroadcast(intent);
    }

    /**
     * isLogin
     * 判断是否已登录
     */
    public static boolean isLogin(Context context) {
        if (checkStoragePermission(context)) {
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

            // A file that was never saved yields false here.
            return sp.getBoolean("isLogin", false);
        }
        return false;

    }

    /**
     * getAccessToken
     * 获得access_token
     */
    public static String getAccessToken(Context context) {
        if (checkStoragePermission(context)) {
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

            // Returns "" both when nothing was saved and when permission is missing, and callers
            // cannot tell these apart.
            return sp.getString("access_token", "");
        } else {
            return "";
        }
    }

    /**
     * getHeadImg
     * 获得头像地址
     */
    public static String getHeadImg(Context context) {
        if (checkStoragePermission(context)) {
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

            return sp.getString("head_img", "");
        } else {
            return "";
        }

    }

    /**
     * logoutUser
     * 登出
     */
    public static void logoutUser(Context context) {
        // 登出不需要存储权限
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Same steps as logout: clears isLogin, commits, then broadcasts.
        SharedPreferences.Editor editor = sp.edit();

        editor.putBoolean("isLogin", false);
        editor.commit();

        sendLogoutBroadcast(context);
    }

    /**
     * getNickname
     * 获得昵称
     */
    public static String getNickname(Context context) {
        if (checkStoragePermission(context)) {
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

            return sp.getString("nickname", "");
        } else {
            return "";
        }
    }

    public static String getMobile(Context context) {
        if (checkStoragePermission(context)) {
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

            return sp.getString("mobile", "");
        } else {
            return "";
        }
    }


    public static String getPassword(Context context) {
        if (checkStoragePermission(context)) {
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

            // Reads the key that saveUser removes, so after any saved login this returns "".
            return sp.getString("password", "");
        } else {
            return "";
        }
    }

    /**
     * setNickname
     * 设置昵称
     */
    public static void setNickname(Context context, String nickname) {
        if (checkStoragePermission(context)) {
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            editor.putString("nickname", nickname);

            editor.commit();
        }
    }

    public static String getUserName(Context context) {
        if (checkStoragePermission(context)) {
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

            return sp.getString("user_name", "");
        } else {
            return "";
        }

    }

    public static Integer getUserId(Context context) {
        if (checkStoragePermission(context)) {
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

            // -1 means either never saved or no permission. The boxed result is never null.
            return sp.getInt("user_id", -1);
        }

        return -1;
    }

    /**
     * setHeadImg
     * 设置头像
     */
    public static void setHeadImg(Context context, String headImg) {
        if (checkStoragePermission(context)) {
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            editor.putString("head_img", headImg);

            editor.commit();
        }
    }

    /**
     * 检查权限
     */
    private static boolean checkStoragePermission(Context context) {
        // Passes only when both permissions are already held.
        if (EasyPermissions.hasPermissions(context, STORAGE_PERMISSIONS)) {
            return true;
        } else {
            // The Context is cast to Activity, so a non-Activity Context throws ClassCastException
            // here. The rationale text is the app name plus a fixed message, and the request code
            // is 1.
            EasyPermissions.requestPermissions((Activity) context,
                    context.getResources().getString(R.string.app_name) +
                            "需要读取手机的存储空间才能够正常使用哦，现在去设置吧",
                    1, STORAGE_PERMISSIONS);
            // Returns before the user answers, so the read or write that triggered the request is
            // not retried afterwards.
            return false;
        }
    }
}

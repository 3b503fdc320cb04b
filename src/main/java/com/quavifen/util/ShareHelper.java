/*
 * Shares a web link through the Umeng social SDK. share builds a UMWeb card from the URL, title,
 * description and optional thumbnail, then starts a ShareAction on one platform with a single
 * static listener. The listener's success and cancel callbacks reach the UI thread through the
 * static activity field that share sets. share must therefore run before those callbacks arrive,
 * and the field always points at the last Activity passed in.
 */
package com.quavifen.util;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.seldevo.android.App;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareHelper {
    /**
     * The most recent Activity given to share. shareListener reads it in onResult and onCancel.
     */
    public static Activity activity;

    public static void share(Activity act, String url, String title, String des, String im, final SHARE_MEDIA platform) {
        activity = act;
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        if (TextUtils.isEmpty(des)) {
            // A null or empty description is replaced by five ideographic spaces (U+3000).
            web.setDescription("\u3000\u3000\u3000\u3000\u3000");
        } else {
            web.setDescription(des);
        }
        // A thumbnail is attached only when im is non-empty. The UMImage is built from that string
        // with the stored activity.
        if (!TextUtils.isEmpty(im)) {
            UMImage image = new UMImage(activity, im);
            web.setThumb(image);
        }
        new ShareAction(activity)
                .setPlatform(platform)
                .withMedia(web)
                .setCallback(shareListener).share();
    }

    /**
     * UMShareListener
     * 自定义的回调的接口
     */
    static UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {}

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Posting through runOnUiThread shows the Toast on the main thread, whatever thread
            // the SDK calls back on.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Uses the application instance as the Toast context rather than the stored
                    // activity.
                    Toast.makeText(App.getInstance(), "分享成功!", Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // A null throwable shows no Toast at all.
            if (t != null) {
                Toast.makeText(App.getInstance(), "分享失败!", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // Posted to the UI thread like onResult, through the same static activity.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(App.getInstance(), "分享取消!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

}

/*
 * Runs two forgotten-password flows against the server on CommonUtils' executor: requesting an SMS
 * code for a mobile number, and resetting the password with the number, the new password and that
 * code. Each public method first validates its input and shows a GeneralDialog warning for the
 * first failing check. Otherwise it stores the fields, shows a loading dialog and queues its
 * runnable. Each runnable sends one request, maps the reply to a message code and sets its
 * finished flag, and the matching handler shows a dialog or notifies the ActionListener.
 * Dismissing the loading dialog or calling cancel sets both flags, so a runnable that has not
 * started yet skips its request.
 */
package com.quavifen.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.quavifen.entity.BaseEntity;
import com.quavifen.listener.ActionListener;
import com.quavifen.util.ApiService;
import com.quavifen.util.CommonUtils;
import com.quavifen.util.Logger;
import com.quavifen.widget.GeneralDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementing DismissCallback lets the loading dialogs report their dismissal through
 * onDismissed.
 */
public class PasswordPresenter extends BaseModel implements GeneralDialog.DismissCallback{
    private Context context;
    private ApiService smsApi, resetApi;
    private Map<String, Object> smsParams, resetParams;
    private ActionListener view;
    /**
     * The public methods write these before queuing a runnable, and the runnables read them on the
     * executor thread.
     */
    private String mobile, smsCode,password;
    /**
     * Both flags start false; smsFinished gets Java's default value.
     */
    private boolean smsFinished,resetFinished = false;

    /**
     * 构造函数
     */
    public PasswordPresenter(Context context, ActionListener view) {
        this.context = context;
        this.view = view;
    }


    // 获取短信验证码
    private Runnable smsRunnable = new Runnable() {
        @Override
        public void run() {
            // This loop runs at most once, because the flag is set to true at the end of the body.
            // If the flag is already true at start, no request is sent.
            while (!smsFinished) {
                if (smsApi == null) {
                    smsApi = new ApiService();
                }
                if (smsParams == null) {
                    smsParams = new HashMap<>();
                }
                // The map is reused between runs, and mobile is overwritten each time.
                smsParams.put("mobile", mobile);
                String response = smsApi.forgetSms(smsParams);
                Message message = smsHandler.obtainMessage();
                // Same mapping as the reset flow: error text gives -1002, JSON code 0 gives 0 with
                // no object, any other JSON code gives -1 with msg, and non-JSON gives -1001.
                if (CommonUtils.isErrorMessage(response)) {
                    message.what = -1002;
                    message.obj = response;
                } else if (CommonUtils.isJson(response)) {
                    BaseEntity baseEntity = new Gson().fromJson(response, BaseEntity.class);
                    if (baseEntity.getCode() == 0) {
                        message.what = 0;
                    } else {
                        message.what = -1;
                        message.obj = baseEntity.getMsg();
                    }
                    // The raw response is logged only when it parsed as JSON.
                    Logger.logVerbose("RegisterModel",response);
                } else {
                    message.what = -1001;
                }
                message.sendToTarget();
                smsFinished = true;
            }
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler smsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only success reaches the view, after the loading dialog is dismissed. Every failure
            // just shows a warning dialog.
            switch (msg.what) {
                case -1001:
                    GeneralDialog.showWithType(context, "获取失败(-1001)", GeneralDialog.TYPE_WARNING).show();
                    break;
                case 0:
                    GeneralDialog.getInstance(context).dismiss();
                    view.onSmsCodeSent();
                    break;
                case -1:
                    GeneralDialog.showWithType(context,(String)msg.obj,GeneralDialog.TYPE_WARNING).show();
                    break;
                case -1002:
                    GeneralDialog.showWithType(context,(String) msg.obj,GeneralDialog.TYPE_WARNING).show();
                    break;
                default:
                    break;
            }
        }
    };
    // 重置密码
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            while (!resetFinished) {
                if (resetApi == null) {
                    resetApi = new ApiService();
                }
                if (resetParams == null) {
                    resetParams = new HashMap<>();
                }
                // All three values are written on every run, so the map always holds the latest
                // validated input.
                resetParams.put("mobile", mobile);
                resetParams.put("password", password);
                resetParams.put("sms_code", smsCode);
                String response = resetApi.updatePwd(resetParams);
                // The full response is logged at error level whatever its content.
                Log.e("resetPassword", ":" + response);
                Message message = resetHandler.obtainMessage();
                if (CommonUtils.isErrorMessage(response)) {
                    message.what = -1002;
                    message.obj = response;
                }else if (CommonUtils.isJson(response)) {
                    BaseEntity baseEntity = new Gson().fromJson(response, BaseEntity.class);
                    if (baseEntity.getCode() == 0) {
                        message.what = 0;
                    } else {
                        message.what = -1;
                        message.obj = baseEntity.getMsg();
                    }
                } else {
                    message.what = -1001;
                }
                message.sendToTarget();
                resetFinished = true;
            }
        }
    };
    // 接收重置密码返回信息
    @SuppressLint("HandlerLeak")
    private Handler resetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each outcome both shows a dialog and notifies the view: success goes to onEnd, and
            // failures go to onError with the same code.
            switch (msg.what) {
                case -1001:
                    GeneralDialog.showWithType(context, "重置密码失败(-1001)", GeneralDialog.TYPE_WARNING).show();
                    view.onError(-1001,"不是标准的JSON");
                    break;
                case 0:
                    GeneralDialog.showWithType(context, "重置密码成功", GeneralDialog.TYPE_SUCCESS).show();
                    view.onEnd();
                    break;
                case -1:
                    GeneralDialog.showWithType(context,(String)msg.obj,GeneralDialog.TYPE_WARNING).show();
                    view.onError(-1,(String)msg.obj);
                    break;
                case -1002:
                    GeneralDialog.showWithType(context,(String) msg.obj,GeneralDialog.TYPE_WARNING).show();
                    view.onError(-1002,(String)msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 获取短信验证码
     */
    public void requestSmsCode(String phoneNumber) {
        // mobile is stored before validation. Both flags are left false, so a flow that was
        // stopped earlier can run again.
        this.mobile = phoneNumber;
        smsFinished = true;
        smsFinished = false;
        resetFinished = true;
        resetFinished = false;
        if (phoneNumber == null || phoneNumber.equals("")) {
            GeneralDialog.showWithType(context, "请输入手机号", GeneralDialog.TYPE_WARNING).show();
        }else if(phoneNumber.length() < 11){
            GeneralDialog.showWithType(context,"请输入正确的手机号",GeneralDialog.TYPE_WARNING).show();
        }else {
            // autoDismiss is false, so the dialog stays open until the handler dismisses it or the
            // user does; either way onDismissed follows.
            GeneralDialog.showLoading(context,"正在获取验证码").setAutoDismiss(false).setOnDismissCallback(this).show();
            CommonUtils.getExecutor().execute(smsRunnable);
        }
    }


    /**
     * Checks run in order: number empty, number length not 11, password empty, password shorter
     * than 6 (so 6 characters pass), SMS code empty. Fields are stored and the request is sent
     * only when all of them pass.
     */
    public void resetPassword(String phoneNumber,String password,String smsCode) {
        if (phoneNumber == null || phoneNumber.equals("")) {
            GeneralDialog.showWithType(context, "请输入手机号", GeneralDialog.TYPE_WARNING).show();
        } else if (phoneNumber.length() != 11) {
            GeneralDialog.showWithType(context, "请输入正确的手机号",GeneralDialog.TYPE_WARNING).show();
        } else if (password == null || password.equals("")) {
            GeneralDialog.showWithType(context,"请输入密码",GeneralDialog.TYPE_WARNING).show();
        } else if(password.length() < 6){
            GeneralDialog.showWithType(context,"请输入大于6位数的密码",GeneralDialog.TYPE_WARNING).show();
        }else if(smsCode == null || smsCode.equals("")){
            GeneralDialog.showWithType(context,"请输入短信验证码",GeneralDialog.TYPE_WARNING).show();
        }else {
            this.mobile = phoneNumber;
            this.password = password;
            this.smsCode = smsCode;
            resetFinished = true;
            resetFinished = false;
            GeneralDialog.showLoading(context,"正在重置密码").setAutoDismiss(false).setOnDismissCallback(this).show();
            CommonUtils.getExecutor().execute(resetRunnable);
        }
    }

    @Override
    public void onDismissed() {
        // After the base class's own handling, both flags are set so a queued runnable that has
        // not started sends nothing.
        super.onDismissed();
        smsFinished = true;
        resetFinished = true;
    }

    @Override
    public void cancel() {
        smsFinished = true;
        resetFinished = true;
        // Sets both flags directly, then dismisses the shared GeneralDialog instance for this
        // context.
        GeneralDialog.getInstance(context).dismiss();
    }
}

/*
 * Requests a registration SMS code for a phone number, then registers with phone, password and
 * code; each call shows a loading dialog and runs one request on the shared pool. Each task turns
 * the reply into a Message code: 0 for success, -1 for a server refusal with its message, -1001
 * for a non-JSON reply and -1002 for a network failure with its text. Its handler, on the
 * constructing thread, closes the dialog and reports to the CodeSentEndListener. sendCode stores
 * the phone, and register later overwrites it. Both loading dialogs name this model as dismiss
 * callback, so closing either one sets both run flags, and a task not yet in its loop then sends
 * nothing.
 */
package com.quavifen.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quavifen.entity.BaseEntity;
import com.quavifen.listener.CodeSentEndListener;
import com.quavifen.util.ApiService;
import com.quavifen.util.CommonUtils;
import com.quavifen.util.Logger;
import com.quavifen.widget.GeneralDialog;

import java.util.HashMap;
import java.util.Map;

/**注册的Model
 *
 */
public class RegisterModel extends BaseModel implements GeneralDialog.DismissCallback{
    /**
     * Sends the SMS code and performs registration as separate tasks on the shared pool. Each task
     * has its own run flag: stopped for the code and registerStopped for registration.
     */
    private boolean stopped;
    private Context context;
    private String phone,password,smsCode;
    private CodeSentEndListener callback;
    private ApiService smsApi;
    private Map<String,Object> smsParams;
    /**
     * Runs a single pass. It sets stopped after posting, so sendCode has to clear the flag before
     * each submit or the body is skipped.
     */
    private Runnable sendCodeTask = new Runnable() {
        @Override
        public void run() {
            while(!stopped){
                if(smsApi == null){
                    smsApi = new ApiService();
                }
                if(smsParams == null){
                    smsParams = new HashMap<>();
                }
                // smsParams is kept between calls. Only mobile is written, so each request carries
                // the latest phone.
                smsParams.put("mobile",phone);
                String result = smsApi.registerSms(smsParams);
                Message msg = smsHandler.obtainMessage();
                if(CommonUtils.isNetworkError(result)){
                    msg.what = -1002;
                    msg.obj = result;
                }else{
                    if(CommonUtils.isValidJson(result)){
                        Gson gson = new Gson();
                        BaseEntity smsData = gson.fromJson(result,BaseEntity.class);
                        // Success carries no obj, since case 0 in smsHandler reads none.
                        if(smsData.getCode()==0){
                            msg.what = 0;
                        }else{
                            msg.what = -1;
                            msg.obj = smsData.getMsg();
                        }
                        // Only parsed JSON replies are logged; network errors and non-JSON text
                        // are not.
                        Logger.logVerbose("RegisterModel",result);
                    }else{
                        msg.what = -1001;
                    }
                }
                msg.sendToTarget();
                stopped = true;
            }
        }
    };

    /**
     * Bound to the Looper of the constructing thread. Success closes the loading dialog and calls
     * onCodeSent. Failures only show a dialog and never reach the callback.
     */
    private Handler smsHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0: {
                    GeneralDialog.getInstance(context).dismiss();
                    callback.onCodeSent();
                    break;
                }
                case -1002:
                case -1:{
                    GeneralDialog.showWithType(context,(String)msg.obj,GeneralDialog.TYPE_WARNING).show();
                    break;
                }
                case -1001:{
                    GeneralDialog.showWithType(context,"获取失败(-1001)",GeneralDialog.TYPE_WARNING).show();
                    break;
                }
            }
        }
    };
    private ApiService registerApi;
    private Map<String,Object> registerParams;
    private boolean registerStopped = false;
    /**
     * Same single-pass pattern as sendCodeTask, guarded by registerStopped instead of stopped.
     */
    private Runnable registerTask = new Runnable() {
        @Override
        public void run() {
            while(!registerStopped){
                if(registerApi == null){
                    registerApi = new ApiService();
                }
                if(registerParams == null){
                    registerParams = new HashMap<>();
                }
                // All three keys are rewritten on each run, so registerParams never sends values
                // from an earlier attempt.
                registerParams.put("mobile",phone);
                registerParams.put("password",password);
                registerParams.put("sms_code",smsCode);
                String result = registerApi.register(registerParams);
                Message msg = registerHandler.obtainMessage();
                if(CommonUtils.isNetworkError(result)){
                    msg.what = -1002;
                    msg.obj = result;
                }else{
                    if(CommonUtils.isValidJson(result)){
                        Gson gson = new Gson();
                        BaseEntity registerData = gson.fromJson(result,BaseEntity.class);
                        if(registerData.getCode() == 0){
                            // Called on the worker thread, before the success message is posted
                            // and before the dialog is closed.
                            sendRegisterSuccess(context);
                            msg.what = 0;
                        }else{
                            msg.what = -1;
                            msg.obj = registerData.getMsg();
                        }
                    }else{
                        msg.what = -1001;
                    }
                }
                msg.sendToTarget();
                registerStopped = true;
            }
        }
    };

    /**
     * Unlike smsHandler, every failure both shows a warning and calls onError with its code.
     * Success closes the loading dialog, shows a toast and calls onEnd.
     */
    private Handler registerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0: {
                    GeneralDialog.getInstance(context).dismiss();
                    Toast.makeText(context,"注册成功",Toast.LENGTH_LONG).show();
                    callback.onEnd();
                    break;
                }
                case -1002:{
                    GeneralDialog.showWithType(context,(String)msg.obj,GeneralDialog.TYPE_WARNING).show();
                    callback.onError(-1002,(String)msg.obj);
                    break;
                }
                case -1001:{
                    GeneralDialog.showWithType(context,"注册失败(-1001)",GeneralDialog.TYPE_WARNING).show();
                    // onError gets a fixed description here, not the text shown in the dialog.
                    callback.onError(-1001,"不是标准的JSON");
                    break;
                }
                case -1:{
                    GeneralDialog.showWithType(context,(String)msg.obj,GeneralDialog.TYPE_WARNING).show();
                    callback.onError(-1,(String)msg.obj);
                    break;
                }
            }
        }
    };

    public RegisterModel(Context context, CodeSentEndListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void cancel(){
        stopped = true;
        registerStopped = true;
        GeneralDialog.getInstance(context).dismiss();
    }

    /**
     * Unlike register, passes phone to the task without checking it for null or empty.
     */
    public void sendCode(String phone){
        this.phone = phone;
        stopped = true;
        stopped = false;
        GeneralDialog.showLoading(context,"正在获取验证码").setAutoDismiss(false).setOnDismissCallback(this).show();
        CommonUtils.getThreadPool().execute(sendCodeTask);
    }

    /**
     * Checks phone, password and smsCode in that order. The first null or empty one shows a
     * warning and returns before any field is stored and before any dialog or request is started.
     */
    public void register(String phone,String password,String smsCode){
        if(phone == null || phone.equals("")){
            GeneralDialog.showWithType(context,"请输入手机号", GeneralDialog.TYPE_WARNING).show();
            return;
        }
        if(password == null || password.equals("")){
            GeneralDialog.showWithType(context,"请输入密码", GeneralDialog.TYPE_WARNING).show();
            return;
        }
        if(smsCode == null || smsCode.equals("")){
            GeneralDialog.showWithType(context,"请输入短信验证码", GeneralDialog.TYPE_WARNING).show();
            return;
        }
        this.phone = phone;
        this.password = password;
        this.smsCode = smsCode;
        registerStopped = true;
        registerStopped = false;
        // Registering this model as dismiss callback means a user closing the dialog sets the
        // flags through onDismissed.
        GeneralDialog.showLoading(context,"正在注册").setAutoDismiss(false).setOnDismissCallback(this).show();
        CommonUtils.getThreadPool().execute(registerTask);
    }

    @Override
    public void onDismissed() {
        stopped = true;
        registerStopped = true;
    }
}

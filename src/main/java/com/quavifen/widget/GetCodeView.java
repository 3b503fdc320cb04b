/*
 * TextView that runs a 60-second countdown driven by a Handler. It shows "N秒" each second and
 * returns to the get_code string at the end. startCountDown posts the first tick at once, and each
 * tick shows the count, decrements it and posts the next one a second later through scheduleTick.
 * stopCountDown removes any pending tick and restores the idle text straight away.
 */
package com.quavifen.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.seldevo.android.R;

public class GetCodeView extends TextView{
    private final int messageWhat = 1;
    private String idleText;
    private boolean countingDown = false;
    private int secondsLeft = 60;

    public GetCodeView(Context context) {
        this(context, null);
    }

    public GetCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GetCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        idleText = context.getString(R.string.get_code);
        setText(idleText);
    }

    /**
     * Created with the no-argument constructor during field initialisation, so it uses the looper
     * of the thread that builds the view, and its ticks run there.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case messageWhat:
                    // Trace from 60: the display runs 60秒 down to 1秒, one text per second, leaving
                    // secondsLeft at 0. The following tick, about 60 seconds after the start,
                    // resets to the idle text.
                    if(secondsLeft < 1){
                        countingDown = false;
                        secondsLeft = 60;
                        setText(idleText);
                    }else{
                        setText(secondsLeft+"秒");
                        secondsLeft--;
                        scheduleTick();
                    }
                    break;
            }
        }
    };

    private void scheduleTick() {
        // Once stopCountDown has cleared countingDown, a tick still being handled will not post
        // another.
        if(countingDown) {
            handler.removeMessages(messageWhat);
            handler.sendEmptyMessageDelayed(messageWhat, 1000);
        }
    }

    public void startCountDown() {
        // Ignored while a countdown is running, so repeated calls do not restart it from 60.
        if(!countingDown) {
            countingDown = true;
            secondsLeft = 60;
            handler.removeMessages(messageWhat);
            handler.sendEmptyMessage(messageWhat);
        }
    }

    public boolean getCountDown() {
        return countingDown;
    }

    public void stopCountDown() {
        countingDown = false;
        handler.removeMessages(messageWhat);
        secondsLeft = 60;
        setText(idleText);
    }
}

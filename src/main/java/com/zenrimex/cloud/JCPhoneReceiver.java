/*
 * Turns system call-state changes into three callback methods. Each received broadcast registers
 * the listener with TelephonyManager for call-state events. The listener then drops any state
 * equal to the previous one and maps IDLE, OFFHOOK and RINGING to onCallIDLE, onCallOffHook and
 * onCallRinging on the callback given to the constructor.
 */
package com.zenrimex.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * 接收系统通话状态广播通知
 */

public class JCPhoneReceiver extends BroadcastReceiver {
    private String TAG = "JCPhoneReceiver";
    private Context mContext;
    /**
     * Both states start at IDLE, so a first IDLE report counts as a repeat and is not passed on.
     */
    private int mOldState = TelephonyManager.CALL_STATE_IDLE;
    private int mNewState = TelephonyManager.CALL_STATE_IDLE;
    private JCPhoneReceiverCallBack mCallListenerCallBack;
    public JCPhoneReceiver(JCPhoneReceiverCallBack callListenerCallBack) {
        mCallListenerCallBack = callListenerCallBack;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        JCLog.info(TAG, "onReceive intent" + intent.getAction());
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The same listener object is passed on every broadcast.
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * 系统来电状态监听
     */
    PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            mNewState = state;
            // Example: RINGING, RINGING, OFFHOOK, IDLE produce onCallRinging, onCallOffHook and
            // onCallIDLE, with the second RINGING dropped.
            if (mNewState == mOldState) {//忽略重复的状态回调
                return;
            } else {
                mOldState = mNewState;
            }

            JCLog.info(TAG, "onCallStateChanged."
                    + "state:" + state);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    mCallListenerCallBack.onCallIDLE();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    mCallListenerCallBack.onCallOffHook();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    mCallListenerCallBack.onCallRinging();
                    break;
                // Any other state value is still stored in mOldState but produces no callback.
                default:
                    break;
            }
        }
    };

}

/*
 * Declares the three call-state events that JCPhoneReceiver forwards to its owner.
 */
package com.zenrimex.cloud;

public interface JCPhoneReceiverCallBack {
    /**
     * 系统电话.话被挂断
     */
    void onCallIDLE();
    /**
     * 系统电话.接通
     */
    void onCallOffHook();
    /**
     * 系统电话.来电响铃
     */
    void onCallRinging();
}

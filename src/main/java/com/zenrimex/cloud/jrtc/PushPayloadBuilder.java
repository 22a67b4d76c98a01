/*
 * Builds one JSON string of push-notification settings for Mi Push, Huawei HMS or GCM and keeps it
 * in the single payload field, which getPayload returns. Every setter builds a fresh JSONObject
 * with flat, dotted key names and replaces payload as a whole. Only the most recent successful
 * setter's output is kept, so a registration setter and an invite or message setter cannot be
 * combined. A setter that throws logs through JRTCLog and returns early, leaving the previous
 * payload in place. The invite and message payload values are themselves JSON text stored as
 * strings, with ${...} placeholders written literally.
 */
package com.zenrimex.cloud.jrtc;

import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

public class PushPayloadBuilder {
    private static final String TAG = PushPayloadBuilder.class.getSimpleName();
    /**
     * These constants pick the branch in setInvitePayload and setMessagePayload. Any other value
     * adds no keys, so payload becomes "{}".
     */
    public static final int MI_PUSH = 0;
    public static final int HMS_PUSH = 1;
    public static final int GCM_PUSH = 2;
    /**
     * Null until a setter succeeds, after which each successful setter overwrites it completely.
     */
    private String payload;

    /**
     * Retained only in source and declares no allowed values, so the compiler does not restrict
     * which int is passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PushVendor {

    }

    /**
     * set mi push info
     *
     * @param appId app id
     * @param regId regID
     */
    public void setMiPushInfo(String appId, String regId) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Keys are dotted names at the top level, not nested objects, giving
            // {"Notify.MiPush.AppId":...,"Notify.MiPush.RegId":...}.
            jsonObject.put("Notify.MiPush.AppId", appId);
            jsonObject.put("Notify.MiPush.RegId", regId);
        } catch (Exception e) {
            e.printStackTrace();
            JRTCLog.error(TAG, "Generated mi push failed");
            return;
        }

        this.payload = jsonObject.toString();
    }

    /**
     * set huawei push info
     *
     * @param appId app id
     * @param regId push token
     */
    public void setHmsPushInfo(String appId, String regId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Notify.HMSPush.AppId", appId);
            jsonObject.put("Notify.HMSPush.Token", regId);
        } catch (Exception e) {
            e.printStackTrace();
            JRTCLog.error(TAG, "Generate Huawei push failure");
            return;
        }

        this.payload = jsonObject.toString();
    }

    public void setGcmPushInfo(String senderId, String regId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Notify.GCM.SenderId", senderId);
            jsonObject.put("Notify.GCM.RegId", regId);
        } catch (Exception e) {
            e.printStackTrace();
            JRTCLog.error(TAG, "Generate GCM push failed");
            return;
        }

        this.payload = jsonObject.toString();
    }

    /**
     * set invite payload.
     *
     * @param pushVendor  push vendor: mi push, hms push or gcm.
     * @param displayName value of the "to" field in the payload.
     * @param callTip     call tip show in notification.
     * @param fcmPriority pass-through flag of the push message.
     * @param hmsPush     hms push android message.
     */
    public void setInvitePayload(@PushVendor int pushVendor, String displayName, String callTip, String fcmPriority, String hmsPush) {
        JSONObject payloadObj = new JSONObject();
        try {
            if (pushVendor == MI_PUSH) {
                // The value is JSON text stored as a string, so it appears escaped inside the
                // outer object. Only displayName is spliced in, between quotes as the "to" field;
                // ${MediaType}, ${Caller}, ${CallId} and ${ResendIndex} stay literal.
                payloadObj.put("Notify.MiPush.Invite.Payload", "{\"calltype\":\"${MediaType}\",\"caller\":\"${Caller}\",\"callid\":\"${CallId}\",\"to\":\"" + displayName + "\",\"resend\":\"${ResendIndex}\"}");
                // 7 * 24 * 60 * 60 * 2L evaluates to 1209600 and is stored as the string
                // "1209600". The same expression is used for every Expiration key in both payload
                // setters.
                payloadObj.put("Notify.MiPush.Invite.Expiration", String.valueOf(7 * 24 * 60 * 60 * 2L));
                payloadObj.put("Notify.MiPush.Invite.Title", "${Caller}");
                payloadObj.put("Notify.MiPush.Invite.Description", callTip);
                payloadObj.put("Notify.MiPush.Invite.PassThrough", fcmPriority);
                payloadObj.put("Notify.MiPush.Invite.ResendCount", "5");
                payloadObj.put("Notify.MiPush.Invite.ResendTimeout", "10");
            } else if (pushVendor == HMS_PUSH) {
                payloadObj.put("Notify.HMSPush.Invite.Payload", "{\"calltype\":\"${MediaType}\",\"caller\":\"${Caller}\",\"callid\":\"${CallId}\",\"to\":\"" + displayName + "\",\"resend\":\"${ResendIndex}\"}");
                payloadObj.put("Notify.HMSPush.Invite.Expiration", String.valueOf(7 * 24 * 60 * 60 * 2L));
                // A null or empty hmsPush is replaced with "{}".
                payloadObj.put("Notify.HMSPush.Invite.AndroidMessage", TextUtils.isEmpty(hmsPush) ? "{}" : hmsPush);
                payloadObj.put("Notify.HMSPush.Invite.PassThrough", fcmPriority);
                payloadObj.put("Notify.HMSPush.Invite.Priority", "0");
                payloadObj.put("Notify.HMSPush.Invite.CacheMode", "1");
                payloadObj.put("Notify.HMSPush.Invite.MsgType", "-1");
                payloadObj.put("Notify.HMSPush.Invite.UserType", "0");
                // The resend count follows fcmPriority: "1" gives "5", and anything else,
                // including null, gives "0". TextUtils.equals accepts null without throwing.
                payloadObj.put("Notify.HMSPush.Invite.ResendCount", TextUtils.equals(fcmPriority, "1") ? "5" : "0");
                payloadObj.put("Notify.HMSPush.Invite.ResendTimeout", "10");
            } else if (pushVendor == GCM_PUSH) {
                payloadObj.put("Notify.GCM.Invite.Payload", "{\"calltype\":\"${MediaType}\",\"caller\":\"${Caller}\",\"callid\":\"${CallId}\",\"to\":\"" + displayName + "\",\"resend\":\"${ResendIndex}\"}");
                payloadObj.put("Notify.GCM.Invite.Expiration", String.valueOf(7 * 24 * 60 * 60 * 2L));
                payloadObj.put("Notify.GCM.Invite.ResendCount", "10");
                payloadObj.put("Notify.GCM.Invite.ResendTimeout", "10");
            }
        } catch (Exception e) {
            e.printStackTrace();
            JRTCLog.error(TAG, "Failed to generate call parameters");
            return;
        }

        this.payload = payloadObj.toString();
    }

    public void setMessagePayload(@PushVendor int pushVendor, String displayName, String appName, String message, String fcmPriority, String hmsPush) {
        JSONObject payloadObj = new JSONObject();
        try {
            if (pushVendor == MI_PUSH) {
                // appName is spliced into each key, so appName "chat" produces
                // "Notify.MiPush.Message.Info.chat.Title".
                payloadObj.put("Notify.MiPush.Message.Info." + appName + ".Title", "${Sender}");
                // An empty or null message falls back to the literal ${Text} placeholder. The
                // Payload value below makes the same choice.
                payloadObj.put("Notify.MiPush.Message.Info." + appName + ".Description", TextUtils.isEmpty(message) ? "${Text}" : message);
                // As for the other vendors, "to" is written with surrounding quotes, so
                // displayName ends up as a JSON string inside this payload text.
                payloadObj.put("Notify.MiPush.Message.Info." + appName + ".Payload", "{\"sender\": \"${Sender}\",\"text\":" + (TextUtils.isEmpty(message) ? "\"${Text}\"" : "\"" + message + "\"") + ",\"to\":\"" + displayName + "\"}");
                payloadObj.put("Notify.MiPush.Message.Info." + appName + ".Expiration", String.valueOf(7 * 24 * 60 * 60 * 2L));
                payloadObj.put("Notify.MiPush.Message.Info." + appName + ".PassThrough", fcmPriority);
            } else if (pushVendor == HMS_PUSH) {
                payloadObj.put("Notify.HMSPush.Message.Info." + appName + ".Payload", "{\"sender\":\"${Sender}\",\"text\":" + (TextUtils.isEmpty(message) ? "\"${Text}\"" : "\"" + message + "\"") + ",\"to\":\"" + displayName + "\"}");
                payloadObj.put("Notify.HMSPush.Message.Info." + appName + ".Expiration", String.valueOf(7 * 24 * 60 * 60 * 2L));
                payloadObj.put("Notify.HMSPush.Message.Info." + appName + ".AndroidMessage", TextUtils.isEmpty(hmsPush) ? "{}" : hmsPush);
                payloadObj.put("Notify.HMSPush.Message.Info." + appName + ".PassThrough", fcmPriority);
            } else if (pushVendor == GCM_PUSH) {
                // This branch ignores message, fcmPriority and hmsPush. Its text is always
                // ${Text}, it adds a resend field, and PassThrough is fixed at "1".
                payloadObj.put("Notify.GCM.Message.Info." + appName + ".Payload", "{\"sender\":\"${Sender}\",\"text\":\"${Text}\",\"to\":\"" + displayName + "\",\"resend\":\"${ResendIndex}\"}");
                payloadObj.put("Notify.GCM.Message.Info." + appName + ".Expiration", String.valueOf(7 * 24 * 60 * 60 * 2L));
                payloadObj.put("Notify.GCM.Message.Info." + appName + ".ResendCount", "5");
                payloadObj.put("Notify.GCM.Message.Info." + appName + ".ResendTimeout", "20");
                payloadObj.put("Notify.GCM.Message.Info." + appName + ".PassThrough", "1");
            }
        } catch (Exception e) {
            e.printStackTrace();
            JRTCLog.error(TAG, "Failed to generate call parameters");
            return;
        }
        this.payload = payloadObj.toString();
    }

    /**
     * Returns null if no setter has succeeded yet.
     */
    public String getPayload() {
        return payload;
    }
}

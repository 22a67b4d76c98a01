/*
 * Tracks one multi-step asynchronous group operation, keyed by a cookie. The only type handled is
 * a group info fetch, which chains a refresh and a properties query. A caller feeds each
 * notification to deal. After a refresh success, the operation issues the properties request under
 * the same cookie and stores the refresh payload in info. When the properties arrive it merges
 * them into that payload and exposes a single refresh-style notification in notify, with finish
 * set once the chain is done. Any failure along the way becomes a refresh-failure notification.
 */
package com.zenrimex.cloud;

import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcGroup;

import org.json.JSONException;
import org.json.JSONObject;

class MtcWrapOperation {
    static final int OPERATION_TYPE_GROUP_INFO = 0;
    JCImParam.GroupFetch groupFetchParms;
    int type;
    boolean finish;
    int cookie;
    JCImNotify.Group notify;
    String info;

    /**
     * Returns true when the notification belongs to this operation's cookie and was handled, and
     * false when it belongs elsewhere or the type is unknown. Whether the operation is complete is
     * reported through finish, not through the return value.
     */
    boolean deal(int cookie, String name, String info) {
        if (this.cookie != cookie) {
            return false;
        }
        if (type == OPERATION_TYPE_GROUP_INFO) {
            finish = dealGroupInfo(name, info);
            return true;
        }
        return false;
    }

    /**
     * Returns whether the operation is complete. Any notification name not matched below also
     * counts as complete, with notify left as it was.
     */
    private boolean dealGroupInfo(String name, String info) {
        if ("MtcGroupRefreshOkNotification".equals(name)) {
            // The properties request reuses this operation's cookie, so its reply is routed back
            // through deal to this same object.
            if (Mtc.ZOK != MtcGroup.Mtc_GroupGetProperties(cookie, groupFetchParms.groupId)) {
                notifyRefreshFail(2002);
                return true;
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("MtcGroupRefreshOkNotification", info);
                this.info = jsonObject.toString();
                // Not finished yet: waiting for the properties result
                return false;
            } catch (JSONException e) {
                e.printStackTrace();
                notifyRefreshFail(2002);
                return true;
            }
        } else if ("MtcGroupRefreshDidFailNotification".equals(name)) {
            notify = new JCImNotify().new Group(name, info);
        } else if ("MtcGroupGetPropertiesOkNotification".equals(name)) {
            try {
                // Depends on this.info holding the refresh payload stored by the earlier success
                // step. The properties JSON's Properties object is added to the refresh payload
                // under the key "Properties", and the stored state is then cleared.
                JSONObject infoJSON = new JSONObject(this.info);
                JSONObject result = new JSONObject(infoJSON.optString("MtcGroupRefreshOkNotification"));
                JSONObject propJSON = new JSONObject(info);
                result.put("Properties", propJSON.optJSONObject("Properties"));
                this.info = null;
                notify = new JCImNotify().new Group("MtcGroupRefreshOkNotification", result.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                notifyRefreshFail(2002);
                return true;
            }
        } else if ("MtcGroupGetPropertiesDidFailNotification".equals(name)) {
            // A properties failure is reported under the refresh failure name, so listeners see
            // one outcome for the whole fetch.
            notify = new JCImNotify().new Group("MtcGroupRefreshDidFailNotification", info);
        }
        return true;
    }

    /**
     * Builds a failure payload for the requested group id with the given reason code and an empty
     * detail, in the same shape callers receive for refresh failures.
     */
    private void notifyRefreshFail(int reason) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("RidType", 0);
            jsonObj.put("Rid", groupFetchParms.groupId);
            jsonObj.put("ReasonCode", reason);
            jsonObj.put("ReasonDetail", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        notify = new JCImNotify().new Group("MtcGroupRefreshDidFailNotification", jsonObj.toString());
    }
}

/*
 * Wraps the native instant-messaging, file-transfer and group calls in methods that each take a
 * JCImParam request and return a JCResult. Every request method draws a fresh cookie from
 * MtcEngine.genCookie, builds any JSON payload the native call needs, makes the call, and returns
 * the cookie so the caller can match the later asynchronous outcome. Success usually means the
 * native call returned ZOK; uploads and downloads instead succeed on any value other than
 * ZINVALIDID. A single instance registers itself for client-start notifications. Group fetches by
 * id are kept in a cookie-keyed map until dealWrapOperation and removeWrapOperation resolve them.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcFs2;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.cyvabex.cloud.lemon.MtcGroupConstants;
import com.cyvabex.cloud.lemon.MtcIm;
import com.cyvabex.cloud.lemon.MtcImConstants;
import com.cyvabex.cloud.lemon.MtcImDb;
import com.cyvabex.cloud.lemon.MtcUe;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start callbacks arrive through the listener that the constructor registers with MtcEngine.
 */
class MtcImEngine implements MtcConstants, MtcImConstants, MtcGroupConstants, MtcEngine.MtcInitNotifyListener {

    /**
     * Holds pending operations keyed by request cookie. A concurrent map is used because
     * addWrapOperation is not synchronized, while the lookup and the removal are.
     */
    private Map<Integer, MtcWrapOperation> mWrapOperationMap = new ConcurrentHashMap<>();

    /**
     * Registering here attaches the listener once, when the holder class first builds the single
     * instance.
     */
    private MtcImEngine() {
        MtcEngine.getInstance().addMtcInitNotifyListener(this);
    }

    /**
     * Class initialization of the holder creates the instance on the first call and returns that
     * same object on every later call.
     */
    static MtcImEngine getInstance() {
        return MtcImEngineHolder.INSTANCE;
    }

    @Override
    public void beforeCliStart() {

    }

    @Override
    public void afterCliStart() {
        //设置是否自动取消息
        MtcImDb.Mtc_ImDbSetAutoRecv(false);
    }

    /**
     * The target is the group when groupId is non-empty, and otherwise the user. The extra JSON
     * carries the display name, the user data and a brief, plus an at-list for group messages.
     */
    JCResult sendMessage(JCImParam.Message param) {
        int cookie = MtcEngine.genCookie();
        String userUri;
        if (!TextUtils.isEmpty(param.groupId)) {
            userUri = param.groupId;
        } else {
            userUri = param.userId;
        }
        // Starts as ZFAILED so that a JSONException, which skips the native call, yields a false
        // result that still carries the cookie.
        int ret = MtcConstants.ZFAILED;
        try {
            JSONObject object = new JSONObject();
            object.put("MtcImDisplayNameKey", param.displayName);
            object.put("MtcImUserDataKey", param.messageInfo);
            if (!TextUtils.isEmpty(param.groupId)) {
                // The atAll flag takes precedence, and any atUidList is then ignored. Direct
                // messages never carry an at-key.
                if (param.atAll) {
                    object.put("MtcImMsgAtKey", "All");
                } else if (param.atUidList != null && !param.atUidList.isEmpty()) {
                    // Joins the uids with semicolons. For example, ["a","b"] first becomes "a;b;"
                    // and then has its trailing separator removed to give "a;b". The non-empty
                    // guard ensures lastIndexOf always finds a separator.
                    StringBuffer sb = new StringBuffer();
                    for (String serverUid : param.atUidList) {
                        sb.append(serverUid);
                        sb.append(";");
                    }
                    sb.deleteCharAt(sb.lastIndexOf(";"));
                    object.put("MtcImMsgAtKey", sb.toString());
                }

            }
            // The brief is the full message content, not a shortened copy.
            object.put("MtcImMsgBriefKey", param.messageContent);
            ret = MtcIm.Mtc_ImSendInfo(cookie,
                    userUri,
                    param.messageType,
                    param.messageContent,
                    object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return new JCResult(ret == MtcConstants.ZOK,
                cookie,
                0
        );
    }

    JCResult imFresh(JCImParam.MessageConversation param) {
        int cookie = MtcEngine.genCookie();
        // An empty serverUid is passed to the native refresh as null rather than as an empty
        // string.
        int ret = MtcIm.Mtc_ImRefresh(cookie, TextUtils.isEmpty(param.serverUid) ? null : param.serverUid, param.lastQueryTime);

        return new JCResult(ret == MtcConstants.ZOK,
                cookie,
                0
        );
    }

    JCResult fetchMessages(JCImParam.MessageFetch param) {
        int cookie = MtcEngine.genCookie();
        // The parameters pass straight through. The messages themselves are not returned here and
        // only the request's acceptance is reported.
        int ret = MtcIm.Mtc_ImRecv(cookie,
                param.serverUid,
                param.startMsgId,
                param.count,
                param.pack);

        return new JCResult(ret == MtcConstants.ZOK,
                cookie,
                0
        );
    }

    JCResult markMessage(JCImParam.MessageMark param) {
        int cookie = MtcEngine.genCookie();
        int ret;
        // For a read mark, the local read status is set first and then the read mark is sent. Only
        // the Mtc_ImMarkRead return decides success, and the status call's return is ignored.
        // Otherwise the message is marked as received.
        if (param.markRead) {
            MtcIm.Mtc_ImSetReadStatus(cookie, param.serverUid, param.messageId);//已取消息都设置为已读
            ret = MtcIm.Mtc_ImMarkRead(cookie, param.serverUid, param.messageId);
        } else {
            ret = MtcIm.Mtc_ImMarkRecv(cookie, param.serverUid, param.messageId);
        }

        return new JCResult(ret == MtcConstants.ZOK,
                cookie,
                0
        );
    }

    JCResult drawBackMessage(JCImParam.MessageBack param) {
        int cookie = MtcEngine.genCookie();
        try {
            JSONObject object = new JSONObject();
            object.put("MtcImMsgBriefKey", param.messageContent);
            // messageId must fit in an int, because the cast keeps only its low 32 bits. For
            // example, 4294967301 becomes 5.
            int ret = MtcIm.Mtc_ImDrawback(cookie, param.serverUid, param.messageContent, (int) param.messageId, object.toString());
            return new JCResult(ret == MtcConstants.ZOK,
                    cookie,
                    0
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only when building the JSON throws.
        return new JCResult(false,
                cookie,
                0
        );
    }

    /**
     * Type 0 uploads the path under the current user's uid with the given expiry, type 1 downloads
     * the uri to the path, and type 2 cancels the upload or download chosen by send. Any other
     * type makes no native call.
     */
    JCResult dealFile(JCImParam.FileDeal param) {
        int ret = MtcConstants.ZFALSE;
        int cookie = MtcEngine.genCookie();
        if (param.type == 0) {
            ret = MtcFs2.Mtc_Fs2Upload(cookie,
                    MtcUe.Mtc_UeGetUid(),
                    param.path,
                    param.expireTime);
            // For transfers, the native return is an id rather than a status. Success means the id
            // is not ZINVALIDID, and the id goes back as the third field.
            return new JCResult(ret != MtcConstants.ZINVALIDID,
                    cookie,
                    ret
            );
        } else if (param.type == 1) {
            ret = MtcFs2.Mtc_Fs2Download(cookie,
                    param.uri,
                    param.path,
                    0L);
            return new JCResult(ret != MtcConstants.ZINVALIDID,
                    cookie,
                    ret
            );
        } else if (param.type == 2) {
            if (param.send) {
                ret = MtcFs2.Mtc_Fs2CancelUpload(cookie,
                        param.path);
            } else {
                ret = MtcFs2.Mtc_Fs2CancelDownload(cookie,
                        param.uri);
            }
        }

        // Only cancellations and unknown types reach this point, where success is measured against
        // ZOK and the third field is 0.
        return new JCResult(ret == MtcConstants.ZOK,
                cookie,
                0
        );
    }

    JCResult fetchGroup(JCImParam.GroupFetch params) {
        int cookie = MtcEngine.genCookie();
        int ret = MtcGroup.Mtc_GroupRefresh(cookie, params.groupId, params.updateTime);
        // Tracking happens only for a refresh of a specific group that the native layer accepted.
        // Type 0 marks the entry as a group fetch so its result can later be matched by cookie.
        if (!TextUtils.isEmpty(params.groupId) && ret == MtcConstants.ZOK) {
            MtcWrapOperation wrapOperation = new MtcWrapOperation();
            wrapOperation.groupFetchParms = params;
            wrapOperation.cookie = cookie;
            wrapOperation.type = 0;
            addWrapOperation(cookie, wrapOperation);
        }
        return new JCResult(ret == MtcConstants.ZOK,
                cookie,
                0
        );
    }

    JCResult createGroup(JCImParam.GroupCreate params) {
        int ret = MtcConstants.ZFAILED;
        int cookie = MtcEngine.genCookie();
        try {
            JSONObject jsonObject = new JSONObject();
            // Fixed control and permission values are sent with every group creation.
            jsonObject.put("PropertyControl", 1);
            jsonObject.put("Permission", 2);
            if (params.customProperties != null) {
                JSONObject properties = new JSONObject();
                for (Map.Entry<String, Object> e : params.customProperties.entrySet()) {
                    properties.put(e.getKey(), e.getValue());
                }
                // The custom properties are nested as a serialized string, not as a JSON object.
                jsonObject.put("Properties", properties.toString());
            }
            JSONArray jsonArray = new JSONArray();
            for (JCImParam.GroupCreateMember groupCreateMember : params.members) {
                JSONObject memberJson = new JSONObject();
                // A non-empty uid is used as the member URI directly. Otherwise the userId is
                // converted through MtcEngine.userIdToUserUri.
                if (!TextUtils.isEmpty(groupCreateMember.uid)) {
                    memberJson.put("UserUri", groupCreateMember.uid);
                } else {
                    memberJson.put("UserUri", MtcEngine.userIdToUserUri(groupCreateMember.userId));
                }
                memberJson.put("RelationType", groupCreateMember.memberType);
                memberJson.put("DisplayName", groupCreateMember.displayName);
                jsonArray.put(memberJson);
            }
            ret = MtcGroup.Mtc_GroupCreate(cookie,
                    params.type,
                    params.groupName,
                    jsonObject.toString(),
                    jsonArray.toString()
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JCResult(ret == MtcConstants.ZOK,
                cookie,
                0
        );
    }

    JCResult updateGroup(JCImParam.GroupUpdate params) {
        int ret = MtcConstants.ZFAILED;
        int cookie = MtcEngine.genCookie();
        try {
            JSONObject jsonObject = new JSONObject();

            // Only a non-empty name and non-null properties are included. With neither set, the
            // payload sent is "{}".
            if (!TextUtils.isEmpty(params.groupName)) {
                jsonObject.put("Name", params.groupName);
            }
            if (params.customProperties != null) {
                JSONObject propertys = new JSONObject();
                for (Map.Entry<String, Object> e : params.customProperties.entrySet()) {
                    propertys.put(e.getKey(), e.getValue());
                }
                jsonObject.put("Properties", propertys.toString());
            }
            ret = MtcGroup.Mtc_GroupSetProperties(cookie,
                    params.groupId,
                    jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(ret == MtcConstants.ZOK,
                cookie,
                0
        );
    }

    JCResult dissolveGroup(JCImParam.GroupDissolve params) {
        int cookie = MtcEngine.genCookie();
        int ret = MtcGroup.Mtc_GroupRemove(cookie, params.groupId);
        return new JCResult(ret == MtcConstants.ZOK,
                cookie,
                0);

    }

    JCResult leaveGroup(JCImParam.GroupLeave params) {
        int cookie = MtcEngine.genCookie();
        int ret;
        // A member is identified the same way as in createGroup, with uid first and the converted
        // userId as the fallback.
        if (!TextUtils.isEmpty(params.uid)) {
            ret = MtcGroup.Mtc_GroupRemoveRelation(cookie, params.groupId, params.uid);
        } else {
            String uri = MtcEngine.userIdToUserUri(params.userId);
            ret = MtcGroup.Mtc_GroupRemoveRelation(cookie, params.groupId, uri);
        }
        return new JCResult(ret == MtcConstants.ZOK,
                cookie,
                0
        );
    }

    JCResult dealGroupMembers(JCImParam.GroupDealMembers parms) {
        int ret = MtcConstants.ZFAILED;
        int cookie = MtcEngine.genCookie();
        try {
            JSONArray addArray = new JSONArray();
            JSONArray updateArray = new JSONArray();
            JSONArray removeArray = new JSONArray();
            // A dealType of 1 removes the member, 0 adds it, and any other value updates it.
            // Removals carry only the URI string, while adds and updates carry an object. For
            // example, types [0,1,2] give one entry in each list.
            for (JCImParam.GroupDealMember dealMember : parms.dealMembers) {
                if (dealMember.dealType == 1) {
                    if (!TextUtils.isEmpty(dealMember.uid)) {
                        removeArray.put(dealMember.uid);
                    } else {
                        removeArray.put(MtcEngine.userIdToUserUri(dealMember.userId));
                    }

                } else {
                    JSONObject jsonObject = new JSONObject();
                    if (!TextUtils.isEmpty(dealMember.uid)) {
                        jsonObject.put("UserUri", dealMember.uid);
                    } else {
                        jsonObject.put("UserUri", MtcEngine.userIdToUserUri(dealMember.userId));
                    }
                    // A negative memberType and an empty displayName are left out, so those fields
                    // are simply absent from the add or update entry.
                    if (dealMember.memberType >= 0) {
                        jsonObject.put("RelationType", dealMember.memberType);
                    }
                    if (!TextUtils.isEmpty(dealMember.displayName)) {
                        jsonObject.put("DisplayName", dealMember.displayName);
                    }
                    if (dealMember.dealType == 0) {
                        addArray.put(jsonObject);
                    } else {
                        updateArray.put(jsonObject);
                    }
                }
            }

            // All three lists are always sent, even when one is empty.
            JSONObject result = new JSONObject();
            result.put("ListToAdd", addArray);
            result.put("ListToRemove", removeArray);
            result.put("ListToUpdate", updateArray);
            ret = MtcGroup.Mtc_GroupSetRelations(cookie, parms.groupId, result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JCResult(ret == MtcConstants.ZOK,
                cookie,
                0
        );
    }

    JCResult inviteGroupMember(JCImParam.GroupInvite param) {
        int cookie = MtcEngine.genCookie();
        // A null or empty info is sent as an empty string.
        int ret = MtcGroup.Mtc_GroupInviteRelation(cookie, param.groupId, param.memberUid, param.memberType, TextUtils.isEmpty(param.info) ? "" : param.info);
        return new JCResult(ret == MtcConstants.ZOK,
                cookie,
                0
        );
    }

    JCResult updateGroupComment(JCImParam.GroupComment param) {
        int cookie = MtcEngine.genCookie();
        // A missing nickname or tag becomes an empty string, and the last argument is always
        // empty.
        int ret = MtcGroup.Mtc_GroupUpdateIndividualRelation(cookie, param.groupId, !TextUtils.isEmpty(param.nickName) ? param.nickName : "", !TextUtils.isEmpty(param.tag) ? param.tag : "", "");
        return new JCResult(ret == MtcConstants.ZOK,
                cookie,
                0
        );
    }

    JCResult setGroupDnd(JCImParam.GroupDnd param) {
        int cookie = MtcEngine.genCookie();
        // The flag is inverted, so enabling do-not-disturb turns push off for the group.
        int ret = MtcGroup.Mtc_GroupImPush(cookie, param.groupId, !param.dnd);
        return new JCResult(ret == MtcConstants.ZOK,
                cookie,
                0
        );
    }

    /**
     * Returns the pending operation only when one exists for this cookie and its deal call accepts
     * the name and info. Otherwise it returns null. The entry stays in the map until
     * removeWrapOperation is called.
     */
    synchronized MtcWrapOperation dealWrapOperation(String name, int cookie, String info) {
        MtcWrapOperation mtcWrapOperation = mWrapOperationMap.get(cookie);
        if (mtcWrapOperation != null && mtcWrapOperation.deal(cookie, name, info)) {
            return mtcWrapOperation;
        }
        return null;
    }

    synchronized void removeWrapOperation(int cookie) {
        mWrapOperationMap.remove(cookie);
    }

    /**
     * Not synchronized. The concurrent map makes the put safe on its own, and a second put under
     * the same cookie replaces the earlier entry.
     */
    void addWrapOperation(int cookie, MtcWrapOperation wrapOperation) {
        mWrapOperationMap.put(cookie, wrapOperation);
    }

    /**
     * The instance is built when this holder class is first initialized, which happens on the
     * first getInstance call.
     */
    static final class MtcImEngineHolder {
        private static final MtcImEngine INSTANCE = new MtcImEngine();
    }
}

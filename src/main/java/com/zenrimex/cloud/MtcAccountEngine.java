/*
 * Forwards account, presence and contact requests to the native buddy and user libraries through
 * one lazily created instance. Every method first takes a fresh cookie from MtcEngine.genCookie,
 * passes it to the native request and returns it in the JCResult, so a caller can match the later
 * response by cookie. Success means the native call returned ZOK. Id lists are filtered and packed
 * into JSON arrays before sending.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcBuddy;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUser;

import org.json.JSONArray;

class MtcAccountEngine implements MtcConstants {

    private static final String TAG = MtcAccountEngine.class.getSimpleName();

    private MtcAccountEngine() { }

    static MtcAccountEngine getInstance() {
        return MtcAccountEngineHolder.INSTANCE;
    }

    private static final class MtcAccountEngineHolder {
        private static final MtcAccountEngine INSTANCE = new MtcAccountEngine();
    }

    JCResult queryUserStatus(JCAccountParam.QueryUserStatus param) {
        final int nCookie = MtcEngine.genCookie();

        JSONArray uids = new JSONArray();
        // Empty ids are skipped and invalid URIs are only logged, so the request may carry fewer
        // entries than given; for example ["a", "", "bad"] sends only the URI for "a", and an
        // all-invalid list sends "[]".
        for (String id : param.userIdList) {
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            String uri = MtcEngine.userIdToUserUri(id);
            if (MtcUser.Mtc_UserIsValidUri(uri)) {
                // URIs are lowercased before sending, so ids differing only in case map to the
                // same entry.
                uids.put(uri.toLowerCase());
            } else {
                JCLog.error(TAG, "invalid user id:" + id);
            }
        }

        int ret = MtcBuddy.Mtc_BuddyQueryUsersStatus(nCookie, uids.toString(), null);
        return new JCResult(ret == ZOK, nCookie, 0);
    }

    JCResult queryServerUid(JCAccountParam.QueryId param) {
        final int nCookie = MtcEngine.genCookie();

        JSONArray uids = new JSONArray();
        for (String id : param.idList) {
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            String uri = MtcEngine.userIdToUserUri(id);
            // Same filtering as queryUserStatus, but each accepted URI is also logged.
            if (MtcUser.Mtc_UserIsValidUri(uri)) {
                uids.put(uri.toLowerCase());
                JCLog.info(TAG, "account userUri:" + uri);
            } else {
                JCLog.error(TAG, "invalid account id:" + id);
            }
        }
        int ret = MtcBuddy.Mtc_BuddyQueryUserId(nCookie, uids.toString());
        return new JCResult(ret == ZOK, nCookie, 0);
    }


    JCResult queryUserId(JCAccountParam.QueryId param) {
        final int nCookie = MtcEngine.genCookie();

        JSONArray accountIds = new JSONArray();
        for (String id : param.idList) {
            // Unlike the two queries above, ids are sent as given rather than as URIs, and strings
            // of only spaces such as "  " are skipped as well.
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(id.trim())) {
                continue;
            }
            accountIds.put(id);
            JCLog.error(TAG,"userId:"+id);
        }

        int ret = MtcBuddy.Mtc_BuddyQueryAccountId(nCookie, accountIds.toString());
        return new JCResult(ret == ZOK, nCookie, 0);
    }

    JCResult refreshContacts(JCAccountParam.FetchContacts param) {
        final int nCookie = MtcEngine.genCookie();
        int ret = MtcBuddy.Mtc_BuddyRefresh(nCookie, param.updateTime);
        return new JCResult(ret == ZOK, nCookie, 0);
    }

    JCResult addContact(JCAccountParam.ContactDeal param) {
        final int nCookie = MtcEngine.genCookie();
        // Null display name and tag are sent as empty strings, because the native call takes them
        // as they are.
        int ret = MtcBuddy.Mtc_BuddyAddRelation(nCookie, param.type, param.serverUid, param.displayName == null ? "" : param.displayName, param.tag == null ? "" : param.tag);
        return new JCResult(ret == ZOK, nCookie, 0);
    }

    JCResult updateContact(JCAccountParam.ContactDeal param) {
        final int nCookie = MtcEngine.genCookie();
        // The same null-to-empty rule as addContact applies, and one more argument is always sent
        // as an empty string.
        int ret = MtcBuddy.Mtc_BuddyUpdateRelation(nCookie, param.type, param.serverUid, param.displayName == null ? "" : param.displayName, param.tag == null ? "" : param.tag, "");
        return new JCResult(ret == ZOK, nCookie, 0);
    }

    JCResult removeContact(JCAccountParam.ContactDeal param) {
        final int nCookie = MtcEngine.genCookie();
        int ret = MtcBuddy.Mtc_BuddyRemoveRelation(nCookie, param.serverUid);
        return new JCResult(ret == ZOK, nCookie, 0);
    }

    JCResult setContactDnd(JCAccountParam.ContactDnd param) {
        final int nCookie = MtcEngine.genCookie();
        // true ^ param.dnd equals !param.dnd, so push is turned on when dnd is false and off when
        // dnd is true.
        int ret = MtcBuddy.Mtc_BuddyImPush(nCookie, param.serverUid, true ^ param.dnd);
        return new JCResult(ret == ZOK, nCookie, 0);
    }

    JCResult setCustomStatus(JCAccountParam.CustomStatus param) {
        final int nCookie = MtcEngine.genCookie();
        int ret = MtcUe.Mtc_UeSetStatus(nCookie, param.type, param.value);
        return new JCResult(ret == ZOK, nCookie, 0);
    }

}

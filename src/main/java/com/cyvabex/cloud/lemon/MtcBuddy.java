/*
 * Exposes the native buddy API as static methods. Each method passes its arguments unchanged to
 * the MtcBuddyJNI method of the same name and returns that method's int result, with no checking
 * or conversion here. Implementing MtcBuddyConstants makes those constants reachable through this
 * class.
 */
package com.cyvabex.cloud.lemon;

public class MtcBuddy implements MtcBuddyConstants {
    /**
     * The query methods take a long cookie first, like every method here; since nothing is
     * returned but an int, any queried data must come back from the native side by another route.
     */
    public static int Mtc_BuddyQueryProperty(long cookie, String uri, String name) {
        return MtcBuddyJNI.Mtc_BuddyQueryProperty(cookie, uri, name);
    }

    public static int Mtc_BuddyQueryLoginProperties(long cookie, String uri) {
        return MtcBuddyJNI.Mtc_BuddyQueryLoginProperties(cookie, uri);
    }

    public static int Mtc_BuddyQueryLoginInfo(long cookie, String uri, int type) {
        return MtcBuddyJNI.Mtc_BuddyQueryLoginInfo(cookie, uri, type);
    }

    public static int Mtc_BuddyQueryUserId(long cookie, String name) {
        return MtcBuddyJNI.Mtc_BuddyQueryUserId(cookie, name);
    }

    public static int Mtc_BuddyQueryAccountId(long cookie, String userId) {
        return MtcBuddyJNI.Mtc_BuddyQueryAccountId(cookie, userId);
    }

    /**
     * Users and names are each passed as one string, not as arrays, so any list encoding is up to
     * the caller and the native code.
     */
    public static int Mtc_BuddyQueryUsersStatus(long cookie, String users, String names) {
        return MtcBuddyJNI.Mtc_BuddyQueryUsersStatus(cookie, users, names);
    }

    public static int Mtc_BuddyRefresh(long cookie, long updateTime) {
        return MtcBuddyJNI.Mtc_BuddyRefresh(cookie, updateTime);
    }

    /**
     * Add and update take a relation type together with display and tag names; update also
     * forwards an extra props string.
     */
    public static int Mtc_BuddyAddRelation(long cookie, int type, String uri, String displayName, String tagName) {
        return MtcBuddyJNI.Mtc_BuddyAddRelation(cookie, type, uri, displayName, tagName);
    }

    public static int Mtc_BuddyUpdateRelation(long cookie, int type, String uri, String displayName, String tagName, String props) {
        return MtcBuddyJNI.Mtc_BuddyUpdateRelation(cookie, type, uri, displayName, tagName, props);
    }

    public static int Mtc_BuddyRemoveRelation(long cookie, String uri) {
        return MtcBuddyJNI.Mtc_BuddyRemoveRelation(cookie, uri);
    }

    public static int Mtc_BuddySetMyStatus(long cookie, String name, String value, String extra) {
        return MtcBuddyJNI.Mtc_BuddySetMyStatus(cookie, name, value, extra);
    }

    public static int Mtc_BuddyGetRelationStatus(long cookie, String uri) {
        return MtcBuddyJNI.Mtc_BuddyGetRelationStatus(cookie, uri);
    }

    public static int Mtc_BuddySetRelations(long cookie, String relations) {
        return MtcBuddyJNI.Mtc_BuddySetRelations(cookie, relations);
    }

    /**
     * Apply addresses the other party by uri, while accept and refuse below identify the request
     * by a long msgId.
     */
    public static int Mtc_BuddyApplyRelation(long cookie, String uri, int type, String displayName, String tagName, String desc) {
        return MtcBuddyJNI.Mtc_BuddyApplyRelation(cookie, uri, type, displayName, tagName, desc);
    }

    public static int Mtc_BuddyAcceptRelation(long cookie, long msgId, String displayName, String tagName) {
        return MtcBuddyJNI.Mtc_BuddyAcceptRelation(cookie, msgId, displayName, tagName);
    }

    public static int Mtc_BuddyRefuseRelation(long cookie, long msgId, String desc) {
        return MtcBuddyJNI.Mtc_BuddyRefuseRelation(cookie, msgId, desc);
    }

    public static int Mtc_BuddyCheckRelation(long cookie, String uri) {
        return MtcBuddyJNI.Mtc_BuddyCheckRelation(cookie, uri);
    }

    /**
     * The transient and persistent status setters take the same name, value and extra arguments as
     * Mtc_BuddySetMyStatus.
     */
    public static int Mtc_BuddySetTransientStatus(long cookie, String name, String value, String extra) {
        return MtcBuddyJNI.Mtc_BuddySetTransientStatus(cookie, name, value, extra);
    }

    public static int Mtc_BuddySetPersistentStatus(long cookie, String name, String value, String extra) {
        return MtcBuddyJNI.Mtc_BuddySetPersistentStatus(cookie, name, value, extra);
    }

    /**
     * The boolean enable flag is passed to the native layer as is.
     */
    public static int Mtc_BuddyImPush(long cookie, String uri, boolean enable) {
        return MtcBuddyJNI.Mtc_BuddyImPush(cookie, uri, enable);
    }
}

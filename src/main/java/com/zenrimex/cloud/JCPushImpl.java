/*
 * Queues push data strings and forwards them to the engine once the client is logged in. Every
 * added entry triggers a flush attempt, and so does every client state change reported to the
 * registered callback. Entries added before login therefore wait in mData and are sent on the
 * state change into STATE_LOGINED.
 */
package com.zenrimex.cloud;

import java.util.ArrayList;
import java.util.List;

class JCPushImpl extends JCPush implements JCClientCallback {
    static final String TAG = JCPushImpl.class.getSimpleName();
    private JCClient mClient;
    private List<String> mData = new ArrayList<>();

    JCPushImpl(JCClient client) {
        if (client == null) {
            throw new RuntimeException("JCPush client cannot be null!");
        }
        // With an uninitialised client, the constructor returns before storing or registering, so
        // mClient stays null and queued data is never flushed by this object.
        if (client.getState() == JCClient.STATE_NOT_INIT) {
            JCLog.error(TAG, "JCClient not initialized.");
            return;
        }
        mClient = client;
        mClient.addCallback(this);
    }

    public void destroyObj() {
        if (mClient != null) {
            mClient.removeCallback(this);
        }
        mClient = null;
    }

    @Override
    public void addPushInfo(JCPushTemplate info) {
        mData.add(info.getData());
        updatePushIfNeed();
    }

    @Override
    public void addPushTemplate(String data) {
        mData.add(data);
        updatePushIfNeed();
    }

    private void updatePushIfNeed() {
        if (mClient != null && mClient.getState() == JCClient.STATE_LOGINED && mData.size() > 0) {
            JCLog.info(TAG, "updatePushIfNeed");
            JCParam.Push param = new JCParam.Push();
            // One Push param is reused: each entry overwrites data before its addPushInfo call.
            // The whole queue is then cleared in one step.
            for (String datum : mData) {
                param.data = datum;
                MtcEngine.getInstance().addPushInfo(param);
            }
            mData.clear();
        }
    }

    @Override
    public void onLogin(boolean succ, int reason) {

    }

    @Override
    public void onLogout(int reason) {

    }

    @Override
    public void onClientStateChange(int state, int previousState) {
        updatePushIfNeed();
    }

}

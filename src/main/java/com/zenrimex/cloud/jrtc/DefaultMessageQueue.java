/*
 * Sends push payloads to the engine on enqueue: each call appends to a pending list, then flushes
 * it at once.
 */
package com.zenrimex.cloud.jrtc;

import java.util.ArrayList;
import java.util.List;

class DefaultMessageQueue extends MessageQueue {

    final static String TAG = DefaultMessageQueue.class.getSimpleName();

    private List<String> pending = new ArrayList<>();

    @Override
    public void dispose() {

    }

    @Override
    public void enqueue(String payload) {
        pending.add(payload);
        flushPending();
    }

    @Override
    public void enqueue(PushPayloadBuilder payloadBuilder) {
        pending.add(payloadBuilder.getPayload());
        flushPending();
    }

    /**
     * Reuses one request, overwriting its payload per entry before each setPushParam call; results
     * are not checked before the list is cleared.
     */
    private void flushPending() {
        if (pending.size() > 0) {
            final CaptureOptions.PushRequest request = new CaptureOptions.PushRequest();
            for (String l : pending) {
                request.payload = l;
                MtcEngine.getInstance().setPushParam(request);
            }
            pending.clear();
        }
    }
}

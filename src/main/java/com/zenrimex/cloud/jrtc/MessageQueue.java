/*
 * Lazily creates one shared queue, a DefaultMessageQueue, and hands it out until release disposes
 * it.
 */
package com.zenrimex.cloud.jrtc;

abstract class MessageQueue {

    private static MessageQueue instance;

    public static MessageQueue getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new DefaultMessageQueue();
        return instance;
    }

    /**
     * After release, the next getInstance builds a fresh queue.
     */
    public static void release() {
        if (instance != null) {
            instance.dispose();
            instance = null;
        }
    }


    protected abstract void dispose();
    public abstract void enqueue(String payload);

    public abstract void enqueue(PushPayloadBuilder payloadBuilder);

}

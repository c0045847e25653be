/*
 * Keeps one process-wide Handler in a static singleton: setHandler replaces it, and getHandler
 * returns null until a handler is set.
 */
package com.gizwits.gizwifisdk.api;

import android.os.Handler;

/**
 * Holds the handler that the SDK registers to hear from its screens.
 */
public class MessageHandler {
    private static final MessageHandler singleInstance = new MessageHandler();
    private Handler handler;

    public static MessageHandler getSingleInstance() {
        return singleInstance;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}

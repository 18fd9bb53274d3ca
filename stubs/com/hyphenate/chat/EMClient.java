/*
 * Stand-in for the Hyphenate chat SDK (no registry reachable here serves it): the chat client,
 * talking to a chat service kept in this process's memory. Login takes any non-empty user and
 * password once the client is initialised; callbacks come at once, on the calling thread.
 */
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;

public class EMClient {

    private static final EMClient instance = new EMClient();
    private final EMChatManager chatManager = new EMChatManager();
    private boolean initialized;
    private String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        initialized = true;
    }

    public void login(String user, String password, EMCallBack callback) {
        synchronized (this) {
            if (!initialized || user == null || user.isEmpty() || password == null || password.isEmpty()) {
                currentUser = null;
            } else {
                currentUser = user;
            }
        }
        if (currentUser == null) {
            callback.onError(202, "login refused");
        } else {
            callback.onSuccess();
        }
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        synchronized (this) {
            if (currentUser == null) {
                callback.onError(201, "not logged in");
                return;
            }
            currentUser = null;
        }
        callback.onSuccess();
    }

    public synchronized boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public synchronized boolean isConnected() {
        return currentUser != null;
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }
}

/*
 * Stand-in for the Hyphenate chat SDK (no registry reachable here serves it): the chat manager.
 * Every user's conversations live in this process's memory; a text message sent lands in the
 * sender's and the receiver's conversations, unread on the receiver's side.
 */
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {

    /** user, then the other party, then their conversation. */
    private final Map<String, Map<String, EMConversation>> store = new HashMap<>();

    public void loadAllConversations() {
        // Everything is in memory already.
    }

    public synchronized EMConversation getConversation(String username, EMConversation.EMConversationType type,
                                                       boolean createIfNotExists) {
        return conversationOf(EMClient.getInstance().getCurrentUser(), username, createIfNotExists);
    }

    public synchronized void sendMessage(EMMessage message) {
        conversationOf(message.getFrom(), message.getTo(), true).add(message, false);
        conversationOf(message.getTo(), message.getFrom(), true).add(message, true);
    }

    private EMConversation conversationOf(String user, String other, boolean create) {
        Map<String, EMConversation> conversations = store.get(user);
        if (conversations == null) {
            if (!create) {
                return null;
            }
            conversations = new HashMap<>();
            store.put(user, conversations);
        }
        EMConversation conversation = conversations.get(other);
        if (conversation == null && create) {
            conversation = new EMConversation(other);
            conversations.put(other, conversation);
        }
        return conversation;
    }
}

/*
 * Stand-in for the Hyphenate chat SDK (no registry reachable here serves it): a message's text.
 */
package com.hyphenate.chat;

public class EMTextMessageBody {

    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

/*
 * Holds a list of messages, which starts empty. The getter returns the list itself, so callers can
 * append messages to it directly.
 */
package com.telbetix.kokos.sdk.model.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the messages of an output document.
 */
public class TelbetixFeedback {

    private List<TelbetixMessage> messages = new ArrayList<>();

    public List<TelbetixMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<TelbetixMessage> messages) {
        this.messages = messages;
    }
}

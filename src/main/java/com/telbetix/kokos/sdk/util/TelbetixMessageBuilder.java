/*
 * A fluent builder that fills a single TelbetixMessage in place and returns the same builder from
 * every setter. The file services use it to make TN notices and PM prompts with buttons.
 */
package com.telbetix.kokos.sdk.util;

import com.telbetix.kokos.sdk.model.data.TelbetixDataNode;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;

import java.util.List;

public class TelbetixMessageBuilder {

    private final TelbetixMessage message = new TelbetixMessage();

    public static TelbetixMessageBuilder builder() {
        return new TelbetixMessageBuilder();
    }

    public TelbetixMessageBuilder message(String text) {
        message.setMessage(text);
        return this;
    }

    public TelbetixMessageBuilder gravity(TelbetixMessage.TelbetixMessageGravity gravity) {
        message.setGravity(gravity);
        return this;
    }

    public TelbetixMessageBuilder mode(TelbetixMessage.TelbetixMessageMode mode) {
        message.setMode(mode);
        return this;
    }

    /**
     * The list is stored as passed, not copied, so List.of from the remote listing leaves the
     * message with an unmodifiable list.
     */
    public TelbetixMessageBuilder buttons(List<TelbetixDataNode> buttons) {
        message.setButtons(buttons);
        return this;
    }

    /**
     * Returns the message being filled, not a copy; later setter calls would still change it.
     */
    public TelbetixMessage build() {
        return message;
    }
}

/*
 * One message of the output document: its text, its gravity, its mode and, for prompts, a list of
 * button nodes. The printer buffers these and writes them all as the messages array when the
 * document is finalized.
 */
package com.telbetix.kokos.sdk.model.data;

import java.util.List;

public class TelbetixMessage {

    /**
     * Only two levels; the file services use ERROR both for refusals and for confirmations
     * requested as errors.
     */
    public enum TelbetixMessageGravity {
        INFO, ERROR
    }

    /**
     * PM asks the user through buttons; TN and PN only notify.
     */
    public enum TelbetixMessageMode {
        PM, TN, PN
    }

    private String message;
    private TelbetixMessageGravity gravity;
    private TelbetixMessageMode mode;
    /**
     * Stays null unless set, and the mapper then omits it; the remote listing sets a single button
     * whose FUN re-runs the listing with POPCRE set.
     */
    private List<TelbetixDataNode> buttons;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public TelbetixMessageGravity getGravity() {
        return gravity;
    }

    public void setGravity(TelbetixMessageGravity gravity) {
        this.gravity = gravity;
    }

    public TelbetixMessageMode getMode() {
        return mode;
    }

    public void setMode(TelbetixMessageMode mode) {
        this.mode = mode;
    }

    public List<TelbetixDataNode> getButtons() {
        return buttons;
    }

    public void setButtons(List<TelbetixDataNode> buttons) {
        this.buttons = buttons;
    }
}

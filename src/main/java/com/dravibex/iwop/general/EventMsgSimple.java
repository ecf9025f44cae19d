/*
 * EventBus message carrying only an int status code; MainActivity refreshes its dot on status 13.
 */
package com.dravibex.iwop.general;

public class EventMsgSimple {
    public int status;

    public EventMsgSimple(int status) {
        this.status = status;
    }
}

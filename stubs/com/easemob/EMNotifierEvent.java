// Stand-in for the EaseMob chat SDK (not served by any registry): an event handed to EMEventListener.
package com.easemob;

public class EMNotifierEvent {

    public enum Event {
        EventNewMessage,
        EventOfflineMessage,
        EventDeliveryAck,
        EventReadAck
    }

    private final Event event;
    private final Object data;

    public EMNotifierEvent(Event event, Object data) {
        this.event = event;
        this.data = data;
    }

    public Event getEvent() {
        return event;
    }

    // For EventNewMessage: the received EMMessage.
    public Object getData() {
        return data;
    }
}

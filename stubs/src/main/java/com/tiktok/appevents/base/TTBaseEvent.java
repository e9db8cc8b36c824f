// Stand-in for the TikTok event (com.tiktok.appevents.base.TTBaseEvent).
package com.tiktok.appevents.base;

import org.json.JSONObject;

public class TTBaseEvent {
    private final String eventName;
    private final String eventId;
    private final JSONObject properties;

    protected TTBaseEvent(String eventName, String eventId, JSONObject properties) {
        this.eventName = eventName;
        this.eventId = eventId;
        this.properties = properties;
    }

    public String getEventName() { return eventName; }
    public String getEventId() { return eventId; }
    public JSONObject getProperties() { return properties; }

    public static Builder newBuilder(String eventName) { return new Builder(eventName, null); }

    public static Builder newBuilder(String eventName, String eventId) { return new Builder(eventName, eventId); }

    /**
     * This builder cannot add properties, unlike the SDK's builder, which offers addProperty.
     */
    public static class Builder {
        protected final String eventName;
        protected final String eventId;
        protected final JSONObject properties = new JSONObject();

        protected Builder(String eventName, String eventId) {
            this.eventName = eventName;
            this.eventId = eventId;
        }

        public TTBaseEvent build() { return new TTBaseEvent(eventName, eventId, properties); }
    }
}

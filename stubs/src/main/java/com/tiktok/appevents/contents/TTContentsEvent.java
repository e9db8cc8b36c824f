// Stand-in for the TikTok contents event (com.tiktok.appevents.contents.TTContentsEvent).
package com.tiktok.appevents.contents;

import com.tiktok.appevents.base.TTBaseEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class TTContentsEvent extends TTBaseEvent {
    TTContentsEvent(String eventName, String eventId, JSONObject properties) {
        super(eventName, eventId, properties);
    }

    /**
     * Only currency and value can be set here, unlike the SDK's builder, which also takes content
     * id, type and contents.
     */
    public static class Builder extends TTBaseEvent.Builder {
        Builder(String eventName) {
            super(eventName, null);
        }

        public Builder setCurrency(TTContentsEventConstants.Currency currency) { return put("currency", currency.name()); }

        public Builder setValue(double value) { return put("value", value); }

        private Builder put(String key, Object value) {
            try {
                properties.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        @Override
        public TTContentsEvent build() { return new TTContentsEvent(eventName, eventId, properties); }
    }
}

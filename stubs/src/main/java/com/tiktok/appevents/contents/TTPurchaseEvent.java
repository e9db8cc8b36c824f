// Stand-in for the TikTok purchase event (com.tiktok.appevents.contents.TTPurchaseEvent).
package com.tiktok.appevents.contents;

public class TTPurchaseEvent extends TTContentsEvent {
    private TTPurchaseEvent() {
        super(null, null, null);
    }

    public static TTContentsEvent.Builder newBuilder() { return new TTContentsEvent.Builder("Purchase"); }
}

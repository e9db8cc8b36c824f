// Stand-in for the TikTok checkout event (com.tiktok.appevents.contents.TTCheckoutEvent).
package com.tiktok.appevents.contents;

public class TTCheckoutEvent extends TTContentsEvent {
    private TTCheckoutEvent() {
        super(null, null, null);
    }

    public static TTContentsEvent.Builder newBuilder() { return new TTContentsEvent.Builder("Checkout"); }
}

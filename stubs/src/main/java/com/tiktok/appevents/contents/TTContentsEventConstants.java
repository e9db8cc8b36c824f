// Stand-in for the TikTok contents event constants (com.tiktok.appevents.contents.TTContentsEventConstants).
package com.tiktok.appevents.contents;

public class TTContentsEventConstants {
    public enum Currency {
        CNY, USD
    }
}

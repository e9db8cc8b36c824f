// Stand-in for the TikTok standard event names (com.tiktok.appevents.base.EventName).
package com.tiktok.appevents.base;

/**
 * Only a few of the TikTok SDK's standard event names are defined here; the real enum has many
 * more.
 */
public enum EventName {
    ACHIEVE_LEVEL("AchieveLevel"), COMPLETE_TUTORIAL("CompleteTutorial"), CREATE_ROLE("CreateRole"),
    LOGIN("Login"), REGISTRATION("Registration"), UNLOCK_ACHIEVEMENT("UnlockAchievement");

    private final String name;

    EventName(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}

package com.valrovan.official.aihelp;

import com.valrovan.sdk.common.core.base.config.ConfigWrapper;

/**
 * AIHelp app id, domain, language and entrance id, read from the SDK settings.
 */
public class AIHelpConfig {
    private final String appId;
    private final String appDomain;
    private final String language;
    private final String entryId;

    private AIHelpConfig(String appId, String appDomain, String language, String entryId) {
        this.appId = appId;
        this.appDomain = appDomain;
        this.language = language;
        this.entryId = entryId;
    }

    /**
     * Built from the aihelp_* keys of channel.properties; a missing key reads as "".
     */
    public static AIHelpConfig fromSettings() {
        ConfigWrapper config = ConfigWrapper.getInstance();
        return new AIHelpConfig(config.get("aihelp_app_id", ""), config.get("aihelp_domain", ""),
                config.get("aihelp_language", ""), config.get("aihelp_entry_id", ""));
    }

    public String getAppId() {
        return appId;
    }

    public String getAppDomain() {
        return appDomain;
    }

    public String getLanguage() {
        return language;
    }

    public String getEntryId() {
        return entryId;
    }
}

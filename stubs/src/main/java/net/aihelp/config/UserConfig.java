// Stand-in for the AIHelp user config (net.aihelp.config.UserConfig).
package net.aihelp.config;

public final class UserConfig {
    private final String userName;
    private final String userTags;

    private UserConfig(String userName, String userTags) {
        this.userName = userName;
        this.userTags = userTags;
    }

    public String getUserName() { return userName; }
    public String getUserTags() { return userTags; }

    public static final class Builder {
        private String userName;
        private String userTags;

        public Builder setUserName(String userName) { this.userName = userName; return this; }

        public Builder setUserTags(String userTags) { this.userTags = userTags; return this; }

        public UserConfig build() { return new UserConfig(userName, userTags); }
    }
}

// Stand-in for the Facebook SDK access token (com.facebook.AccessToken).
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final String graphDomain;

    public AccessToken(String token, String userId, String graphDomain) {
        this.token = token;
        this.userId = userId;
        this.graphDomain = graphDomain;
    }

    public static AccessToken getCurrentAccessToken() { return current; }
    /**
     * Only a static field here; the SDK also persists the token.
     */
    public static void setCurrentAccessToken(AccessToken token) { current = token; }
    public String getToken() { return token; }
    public String getUserId() { return userId; }
    public String getGraphDomain() { return graphDomain; }
}

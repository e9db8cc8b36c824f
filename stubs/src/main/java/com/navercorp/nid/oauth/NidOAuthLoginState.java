// Stand-in for the Naver ID Login state (com.navercorp.nid.oauth.NidOAuthLoginState).
package com.navercorp.nid.oauth;

public enum NidOAuthLoginState {
    NEED_INIT, NEED_LOGIN, OK
}

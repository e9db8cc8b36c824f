/*
 * Holds the data of a response about agreeing to the user and privacy protocols, as plain strings
 * and integer flags read and written through getters and setters.
 */
package com.valrovan.official.dto;

//越南同意协议的返回数据
public class VnCertCheckResponse extends BaseResponse {

    /**
     * Data is a non-static inner class, so each Data instance belongs to an enclosing
     * VnCertCheckResponse and cannot be built without one.
     */
    public Data data;

    public class Data {

        private String title;
        private String top_content;
        private String user_protocol_url;
        private String privacy_protocol_url;
        /**
         * is_cert, is_force and is_popup are held as raw ints; this class gives their values no
         * meaning, so any checks on them happen in the code that reads them.
         */
        private int is_cert;
        private int is_force;
        private String cert_msg;
        private int is_popup;//控制弹窗显示

        public int getIs_popup() {
            return is_popup;
        }

        public void setIs_popup(int is_popup) {
            this.is_popup = is_popup;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTop_content() {
            return top_content;
        }

        public void setTop_content(String top_content) {
            this.top_content = top_content;
        }

        public String getUser_protocol_url() {
            return user_protocol_url;
        }

        public void setUser_protocol_url(String user_protocol_url) {
            this.user_protocol_url = user_protocol_url;
        }

        public String getPrivacy_protocol_url() {
            return privacy_protocol_url;
        }

        public void setPrivacy_protocol_url(String privacy_protocol_url) {
            this.privacy_protocol_url = privacy_protocol_url;
        }

        public int getIs_cert() {
            return is_cert;
        }

        public void setIs_cert(int is_cert) {
            this.is_cert = is_cert;
        }

        public int getIs_force() {
            return is_force;
        }

        public void setIs_force(int is_force) {
            this.is_force = is_force;
        }

        public String getCert_msg() {
            return cert_msg;
        }

        public void setCert_msg(String cert_msg) {
            this.cert_msg = cert_msg;
        }
    }

}

package com.valrovan.sdk.dto;

import java.util.List;

/** The pop-ups to show: only when is_popup is 1, in list order. */
public class PicPopupResponse extends BaseResponse {
    public Data data;

    public static class Data {
        private int is_popup;
        private List<PopupItem> list;

        public int getIs_popup() {
            return is_popup;
        }

        public List<PopupItem> getList() {
            return list;
        }
    }

    /** One pop-up: its delay in seconds, a landscape and a portrait picture, and the link a tap opens. */
    public static class PopupItem {
        private String push_node;
        private String pic_url_h;
        private String pic_url_v;
        private String rule_id;
        private String jump_url;

        public String getPush_node() {
            return push_node;
        }

        public String getPic_url_h() {
            return pic_url_h;
        }

        public String getPic_url_v() {
            return pic_url_v;
        }

        public String getRule_id() {
            return rule_id;
        }

        public String getJump_url() {
            return jump_url;
        }
    }
}

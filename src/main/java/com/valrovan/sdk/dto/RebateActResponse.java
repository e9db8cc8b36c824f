package com.valrovan.sdk.dto;

/** The rebate activity: open and auto_popup are "1" for yes; tk is the activity page's token. */
public class RebateActResponse extends BaseResponse {
    public Data data;

    public static class Data {
        private String open;
        private String auto_popup;
        private String tk;
        private String is_vertical_open;
        private FloatIcon float_icon;

        public String getOpen() {
            return open;
        }

        public String getAuto_popup() {
            return auto_popup;
        }

        public String getTk() {
            return tk;
        }

        public String getIs_vertical_open() {
            return is_vertical_open;
        }

        public FloatIcon getFloatIcon() {
            return float_icon;
        }
    }

    /** The float ball's pictures: fully shown, docked left and docked right. */
    public static class FloatIcon {
        private String full;
        private String left_side;
        private String right_side;

        public String getFull() {
            return full;
        }

        public String getLeftSide() {
            return left_side;
        }

        public String getRightSide() {
            return right_side;
        }
    }
}

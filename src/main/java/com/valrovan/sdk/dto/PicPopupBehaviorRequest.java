package com.valrovan.sdk.dto;

/** Reports what the player did with a pop-up (one of PicPopupManger.BEHAVIOR_*). */
public class PicPopupBehaviorRequest extends BaseRequest {
    private String behavior;
    private String rule_id;

    public void setBehavior(String behavior) {
        this.behavior = behavior;
    }

    public void setRule_id(String rule_id) {
        this.rule_id = rule_id;
    }
}

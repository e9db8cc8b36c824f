package com.valrovan.sdk.dto;

/** Asks for the picture pop-ups of the player's game and role. */
public class PicPopupRequest extends BaseRequest {
    private String game_info;
    private String role_info;

    public void setGame_info(String game_info) {
        this.game_info = game_info;
    }

    public void setRole_info(String role_info) {
        this.role_info = role_info;
    }
}

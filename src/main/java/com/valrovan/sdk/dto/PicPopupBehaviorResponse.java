package com.valrovan.sdk.dto;

/** The answer to a pop-up behaviour report; only ret and msg. */
public class PicPopupBehaviorResponse extends BaseResponse {
}

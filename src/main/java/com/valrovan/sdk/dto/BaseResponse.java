package com.valrovan.sdk.dto;

/** Every server answer: ret 0 is success, msg says why not. */
public class BaseResponse {
    public int ret;
    public String msg;
}

package com.valrovan.official.dto;

/** The account layer's name for the one server answer. */
public class BaseResponse extends com.valrovan.sdk.dto.BaseResponse {
}

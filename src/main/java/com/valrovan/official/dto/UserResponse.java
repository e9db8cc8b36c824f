package com.valrovan.official.dto;

import com.valrovan.official.vo.UserBean;

/** A login answer: data is the user (account, union_uid, login_token, account_type). */
public class UserResponse extends BaseResponse {
    public UserBean data;
}

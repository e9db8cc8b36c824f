package com.valrovan.official.contract.impl;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.ResourcesUtil;

/** What the account presenters share: the screen, UserManager, and toasts for what went wrong. */
abstract class BasePresenter {
    protected final Context mContext;
    protected final UserManager mUserManager;

    BasePresenter(Context context) {
        mContext = context;
        mUserManager = UserManager.getInstance(context);
    }

    protected void toast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /** Toasts a string resource, by name. */
    protected void toastRes(String name) {
        Toast.makeText(mContext, ResourcesUtil.get().getString(name), Toast.LENGTH_SHORT).show();
    }

    /** True, after the toast named, when the value is empty. */
    protected boolean isEmpty(String value, String toastName) {
        if (TextUtils.isEmpty(value)) {
            toastRes(toastName);
            return true;
        }
        return false;
    }

    /** An answer whose failure is toasted, unless onError is overridden. */
    protected abstract class Answer<T> implements IResponse<T> {
        @Override
        public void onStart() {
        }

        @Override
        public void onError(ValroVanException exception) {
            toast(exception.getMessage());
        }
    }
}

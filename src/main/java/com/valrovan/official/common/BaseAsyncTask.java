/*
 * Base AsyncTask that shows a ProgressDialogUI while background work runs and hides it when the
 * task finishes or is cancelled. Subclasses supply doInBackground, which returns null here;
 * cancelling the dialog cancels the task with interruption.
 */
package com.valrovan.official.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.valrovan.official.view.ProgressDialogUI;

/***
 * * 基础异步任务
 ***
 * @param <Params>     Params 调用execute的最后一个参数类型
 * @param <Progress>   Progress 调用publishProgress的最后一个参数类型，并传递给onProgressUpdate
 * @param <Result>     Result doInBackground的结果类型，并传给onPostExecute
 */

public class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private static final String TAG = BaseAsyncTask.class.getSimpleName();
    protected ProgressDialogUI mProgressDialog;
    protected Context mContext;
    /**
     * Read in onPreExecute, so setCancelAble must be called before execute; false skips the dialog
     * entirely, not just its cancel handling.
     */
    private boolean mCancelAble = true;

    public BaseAsyncTask(Context context) {
        mContext = context;
    }

    @Override
    protected Result doInBackground(Params... params) {
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (mCancelAble) {
                mProgressDialog = new ProgressDialogUI(mContext);
                // Only an Activity context gets an owner, and the show check below needs one, so
                // with any other Context the dialog is built but never shown.
                if (mContext instanceof Activity) {
                    mProgressDialog.setOwnerActivity((Activity) mContext);
                }
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // cancel(true) may interrupt doInBackground, and completion then goes to
                        // onCancelled instead of onPostExecute.
                        cancel(true);
                    }
                });
                // 检查所属Activity是否存在且未finishing
                if (mProgressDialog.getOwnerActivity() != null && !mProgressDialog.getOwnerActivity().isFinishing()) {
                    mProgressDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        try {
            // With mCancelAble false the check short-circuits before touching the dialog, which
            // was never created.
            if (mCancelAble&&mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // onPostExecute does not run for a cancelled task, so the dialog is dismissed here.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void setCancelAble(boolean cancelAble) {
        mCancelAble = cancelAble;
    }
}

/*
 * Shows one pop-up item's picture over the calling Activity, loaded from the network, with three
 * ways out: tapping the picture, "Not today" and the close mark. Each of them ends in dismiss(),
 * and the one OnDismissListener turns that into a BehaviorCallback.close call built from
 * mCloseBehavior. A path that wants a different report must therefore set that field before
 * dismissing. A picture tap also reports jump and opens the item's link first. The URL is picked
 * by the current orientation, with the other orientation's URL as fallback.
 */
package com.valrovan.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrovan.sdk.dto.PicPopupResponse;
import com.valrovan.sdk.logic.PicPopupManger;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.NetworkImageLoader;

/**
 * One picture pop-up: the landscape or portrait picture by the screen's orientation. A tap on the
 * picture opens its link; "Not today" and the close button end it. Every end calls close once.
 */
public class PicPopupDialog extends Dialog {
    /**
     * Receives the jump report on a picture tap and the close report on every dismissal.
     */
    private final BehaviorCallback mCallback;
    private final PicPopupResponse.PopupItem mItem;
    /** What the dismiss reports: BEHAVIOR_CLOSE unless "Not today" was tapped. */
    private String mCloseBehavior = PicPopupManger.BEHAVIOR_CLOSE;

    /**
     * close gets isToday true only when the behavior is BEHAVIOR_NOT_TODAY; jump is called only
     * from the picture tap, before that tap's close.
     */
    public interface BehaviorCallback {
        void close(String behavior, String ruleId, boolean isToday);

        void jump(String behavior, String ruleId);
    }

    public PicPopupDialog(final Activity activity, PicPopupResponse.PopupItem item, BehaviorCallback callback) {
        // The translucent theme lets the dim window background set below show the game around the
        // picture.
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        mItem = item;
        mCallback = callback;
        final ImageView picture = new ImageView(activity);
        picture.setAdjustViewBounds(true);
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order here: jump is reported, the browser opens, then dismiss() leads to close
                // with BEHAVIOR_CLOSE, so one tap yields jump(JUMP, id) followed by close(CLOSE,
                // id, false).
                mCallback.jump(PicPopupManger.BEHAVIOR_JUMP, mItem.getRule_id());
                AndroidUtil.openExternalBrowser(activity, mItem.getJump_url());
                dismiss();
            }
        });
        TextView notToday = button(activity, "Not today");
        notToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before dismiss(): the dismiss listener reads this field, and in the
                // other order the report would be BEHAVIOR_CLOSE.
                mCloseBehavior = PicPopupManger.BEHAVIOR_NOT_TODAY;
                dismiss();
            }
        });
        TextView close = button(activity, "\u2715");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(picture);
        frame.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        box.addView(frame);
        box.addView(notToday);
        setContentView(box);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x99000000));
        // The back key and outside touches do not end the pop-up; its views do.
        setCancelable(false);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mCallback.close(mCloseBehavior, mItem.getRule_id(), PicPopupManger.BEHAVIOR_NOT_TODAY.equals(mCloseBehavior));
            }
        });

        // Example: in landscape with an empty pic_url_h, pic_url_v is loaded; if both are empty,
        // the empty or null value goes to the loader as it is.
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        String url = landscape ? item.getPic_url_h() : item.getPic_url_v();
        if (url == null || url.isEmpty()) {
            url = landscape ? item.getPic_url_v() : item.getPic_url_h();
        }
        NetworkImageLoader.getInstance(activity).loadImage(url, new NetworkImageLoader.ImageLoadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Bitmap bitmap, Movie movie, boolean isGif) {
                // The bitmap made below uses Math.max(1, ...) so createBitmap never gets a zero
                // width or height, which it rejects.
                if (isGif && movie != null) {
                    // A GIF shows its first frame.
                    bitmap = Bitmap.createBitmap(Math.max(1, movie.width()), Math.max(1, movie.height()), Bitmap.Config.ARGB_8888);
                    movie.draw(new Canvas(bitmap), 0, 0);
                }
                picture.setImageBitmap(bitmap);
            }

            // A failed load leaves the picture empty while the buttons still work.
            @Override
            public void onError(String error) {
            }
        });
    }

    private static TextView button(Activity activity, String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        // Padding values are raw pixels, not dp.
        view.setPadding(24, 16, 24, 16);
        return view;
    }
}

package com.bravevia.solution.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.bravevia.solution.R;

/**
 * One progress dialog per screen. Showing it again while it shows does nothing, and dismissing
 * it when it is not showing, or after the activity has gone, is harmless.
 */
public class LoadingDialog {

    private final Dialog dialog;

    public LoadingDialog(Context context, Activity activity) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.item_dialog_loading_view);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void showLoadingDialog(boolean cancelable, boolean canceledOnTouchOutside) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        if (!dialog.isShowing()) dialog.show();
    }

    public void dismissLoadingDialog() {
        if (!dialog.isShowing()) return;
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}

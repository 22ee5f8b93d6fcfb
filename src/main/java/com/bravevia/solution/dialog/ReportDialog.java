/*
 * Report dialog that cannot be cancelled and is sized to 90% of the activity's display width. Its
 * cancel button closes it, and its submit button closes it and shows a short toast. The width is
 * read from the activity passed to the constructor, so that activity must be non-null when the
 * dialog is created.
 */
package com.bravevia.solution.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bravevia.solution.R;

public class ReportDialog extends Dialog {
    private Context context;
    private Activity activity;

    public ReportDialog(@NonNull Context context, Activity activity) {
        super(context);
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_report);
        // Example: a display 1080 pixels wide gives a width of 972 pixels, and the height follows
        // the content.
        getWindow().setLayout((int) (getScreenWidth() * 0.9),
                FrameLayout.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_report_dialog);
        // Neither the back button nor a tap outside closes the dialog, so only the two buttons
        // call dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        TextView cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(view -> dismiss());
        TextView submitButton = findViewById(R.id.submit_button);
        submitButton.setOnClickListener(view -> {
            dismiss();
            Toast.makeText(context, "Submit.", Toast.LENGTH_SHORT).show();
        });
    }


    /**
     * Returns the width in pixels of the activity's default display, read through the older
     * getSize call.
     */
    public int getScreenWidth() {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.x;

    }
}

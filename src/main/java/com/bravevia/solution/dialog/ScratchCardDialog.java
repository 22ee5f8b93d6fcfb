/*
 * Full-screen dialog with a scratch card that hides a coin reward. The reward is chosen at random
 * when the dialog is constructed and stays fixed while the dialog lives. It is shown in two text
 * views, and the card's scratch callback hides the card and reports the amount to the listener set
 * with setScratchListener.
 */
package com.bravevia.solution.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bravevia.solution.R;
import com.bravevia.solution.view.ScratchCard;

import java.util.Random;

public class ScratchCardDialog extends Dialog implements ScratchCard.OnScratchListener {
    private Context context;
    private ScratchCard scratchCard;
    int[] rewords = new int[]{10, 20, 30, 40, 50, 60, 70, 80, 90, 100};
    double[] selectors = new double[]{0.01, 0.02, 0.03, 0.04, 0.05, 0.06, 0.07, 0.08, 0.09, 0.10};

    private int winInr;
    private OnScratchListener scratchListener;

    public ScratchCardDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        int myNum = getRandomNumber();
        // getRandomNumber returns 0 to 10 inclusive, one past the last index, so a 10 is clamped
        // to index 9. Reward 100 therefore comes up 2 times in 11, and every other reward 1 time
        // in 11.
        winInr = rewords[myNum >= rewords.length ? rewords.length - 1 : myNum];

    }

    public void setScratchListener(OnScratchListener scratchListener) {
        this.scratchListener = scratchListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_scratch_card);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The back button closes the dialog, but a tap outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        View closeButton = findViewById(R.id.close_btn);
        closeButton.setOnClickListener(view -> {
            dismiss();
        });
        scratchCard = findViewById(R.id.scratch_card);
        scratchCard.setOnScratchListener(this);
        TextView winAmountView = findViewById(R.id.win_amount_view);
        winAmountView.setText("" + winInr);
        TextView coinsView = findViewById(R.id.coins_view);
        coinsView.setText(winInr + " Coins");
    }


    @Override
    public void onScratch(ScratchCard scratchCard, float visiblePercent) {
        // The card is hidden on the first callback whatever visiblePercent is, and the reward goes
        // to the listener each time this runs.
        scratchCard.setVisibility(View.INVISIBLE);
        if (scratchListener != null) {
            scratchListener.onScratch(winInr);
        }
    }


    private int getRandomNumber() {
        Random rand = new Random();
        // nextInt(11) gives 0 through 10, and the constructor clamps the top value.
        return rand.nextInt((10 - 0) + 1);
    }

    public interface OnScratchListener {
        void onScratch(int reward);
    }

}

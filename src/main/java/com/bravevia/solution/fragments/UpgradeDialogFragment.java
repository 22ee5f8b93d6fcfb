/*
 * Shows a bottom sheet where the user picks a 1, 3 or 6 month plan for a VIP tier, prices it from
 * that tier's fee table and hands the tier, month count and price to a pay listener. setVipStatus
 * must be called before the view is created, because onCreateView looks up fees by calling equals
 * on vipStatus. The listener is read only when the pay button is clicked. The 3 month plan starts
 * selected, and each option click restyles all three rows and then updates selMonth, selPrices and
 * the button text together, so the button always shows the price that will be sent.
 */
package com.bravevia.solution.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.bravevia.solution.R;
import com.bravevia.solution.activity.UpgradeActivity;
import com.bravevia.solution.model.VipStatus;

public class UpgradeDialogFragment extends BottomSheetDialogFragment {
    String vipStatus;
    private TextView month3Price,month6Price,month1Price;
    private LinearLayout month3Option,month6Option,month1Option;
    /**
     * Starts at 3 to match selPrices, which onCreateView sets to the 3 month fee, so paying
     * without touching an option sends 3 months at the MONTH_3 price.
     */
    int selMonth=3;
    TextView payButton;
    Context context;
    int selPrices;

    private UpgradeActivity.OnPayListener listener;

    public void setVipStatus(String vipStatus) {
        this.vipStatus = vipStatus;
    }

    public void setListener(UpgradeActivity.OnPayListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context=getContext();
        final View root = inflater.inflate(R.layout.fragment_upgrade_dialog, container, false);

        VipStatus.VipFees fees=getVipFee(vipStatus);

        payButton=root.findViewById(R.id.pay_button);
        month3Option=root.findViewById(R.id.month_3);
        month6Option=root.findViewById(R.id.month_6);
        month1Option=root.findViewById(R.id.month_1);

        month3Price=root.findViewById(R.id.m3_r);
        month6Price=root.findViewById(R.id.m6_r);
        month1Price=root.findViewById(R.id.m1_r);

        root.findViewById(R.id.back_button).setOnClickListener(view -> dismiss());

        // selMonth and selPrices are read at click time, so the listener gets whatever option was
        // chosen last.
        payButton.setOnClickListener(view -> listener.onPay(vipStatus,selMonth,selPrices));

        selPrices=fees.MONTH_3;
        setPayButtonText(selPrices);

        month3Price.setText("$"+fees.MONTH_3);
        month6Price.setText("$"+fees.MONTH_6);
        month1Price.setText("$"+fees.MONTH_1);

        // Each handler lightens only its own row and darkens the other two, so exactly one row
        // looks selected after any click.
        month3Option.setOnClickListener(view -> {
            month3Option.setBackgroundResource(R.drawable.border_light);
            month6Option.setBackgroundResource(R.drawable.border_dark);
            month1Option.setBackgroundResource(R.drawable.border_dark);
            selMonth=3;
            selPrices=fees.MONTH_3;
            setPayButtonText(selPrices);
        });

        month6Option.setOnClickListener(view -> {
            month3Option.setBackgroundResource(R.drawable.border_dark);
            month6Option.setBackgroundResource(R.drawable.border_light);
            month1Option.setBackgroundResource(R.drawable.border_dark);
            selMonth=6;
            selPrices=fees.MONTH_6;
            setPayButtonText(selPrices);
        });

        month1Option.setOnClickListener(view -> {
            month3Option.setBackgroundResource(R.drawable.border_dark);
            month6Option.setBackgroundResource(R.drawable.border_dark);
            month1Option.setBackgroundResource(R.drawable.border_light);
            selMonth=1;
            selPrices=fees.MONTH_1;
            setPayButtonText(selPrices);
        });

        return root;
    }

    private void setPayButtonText(int price){
        payButton.setText("Pay $"+price);
    }

    /**
     * Matches the tier against the three VipStatus constants in order; any other string, such as
     * an unknown tier, falls back to the VIP_1 fees instead of failing.
     */
    public VipStatus.VipFees getVipFee(String vipStatus){
        if (vipStatus.equals(VipStatus.VIP_1))
            return new VipStatus.Vip1Fees();
        else if (vipStatus.equals(VipStatus.VIP_2))
            return new VipStatus.Vip2Fees();
        else if (vipStatus.equals(VipStatus.VIP_3))
            return new VipStatus.Vip3Fees();
        return new VipStatus.Vip1Fees();
    }
}

/*
 * Lets a new user pick phone or e-mail sign-up and then confirm the choice through a verification
 * dialog. The two "use" links toggle which pair of layouts is visible, and that visibility is the
 * only state the continue button reads. The dialog's verification button opens LoginEmailActivity
 * when the e-mail block is showing and LoginPhoneActivity otherwise. The dialog is built anew on
 * every tap of continue and can be left only through its cross or verification button.
 */
package com.bravevia.solution.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bravevia.solution.R;
import com.bravevia.solution.utils.BaseActivity;

public class CreateAccountActivity extends BaseActivity {

    private ImageView ivBack;
    public RelativeLayout rlEmail, rlPhone;
    public LinearLayout llEmail, llPhone;
    private TextView tvUsePhone, tvUseEmail;
    private CardView cvContinue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);

        ivBack = findViewById(R.id.iv_back);

        rlEmail = findViewById(R.id.rl_email);
        rlPhone = findViewById(R.id.rl_phone);
        llEmail = findViewById(R.id.ll_email);
        llPhone = findViewById(R.id.ll_phone);
        tvUsePhone = findViewById(R.id.tv_use_phone);
        tvUseEmail = findViewById(R.id.tv_use_email);
        cvContinue = findViewById(R.id.cv_continue);

        // A new Dialog is created per tap, so the inner listeners close over that instance and
        // dismiss only it.
        cvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show verification custom alert dialog
                final Dialog dialog = new Dialog(CreateAccountActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // A transparent window background lets the layout's own shape show instead of the
                // default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Not cancelable, so the back key or an outside tap does not close it; iv_cross is
                // the only way out without continuing.
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.phone_verification_layout);

                ImageView ivCross = dialog.findViewById(R.id.iv_cross);
                ivCross.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                CardView cvVerification = dialog.findViewById(R.id.cv_verification);
                cvVerification.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chosen way is verified on its login screen, which opens
                        // SetProfileActivity with Extra.USER_ID for a new number or e-mail. This
                        // screen stays on the back stack, with the dialog already closed.
                        startActivity(new Intent(CreateAccountActivity.this, llEmail.getVisibility() == View.VISIBLE ? LoginEmailActivity.class : LoginPhoneActivity.class));
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        tvUsePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header row and input block of one method are shown together and the other
                // pair hidden, which keeps llEmail's visibility a usable signal for the dialog's
                // choice; if the e-mail block is not visible, the phone screen is opened.
                rlPhone.setVisibility(View.VISIBLE);
                llPhone.setVisibility(View.VISIBLE);
                rlEmail.setVisibility(View.GONE);
                llEmail.setVisibility(View.GONE);
            }
        });

        tvUseEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlPhone.setVisibility(View.GONE);
                llPhone.setVisibility(View.GONE);
                rlEmail.setVisibility(View.VISIBLE);
                llEmail.setVisibility(View.VISIBLE);
            }
        });

        // The back icon goes through onBackPressed so it behaves the same as the system back key.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}

/*
 * Switches a password-reset screen between a phone form and an email form. Each form is a pair of
 * views, one `RelativeLayout` and one `LinearLayout`, that are always shown or hidden together.
 * The "phone" intent extra picks the starting form, and the two "use" links switch between forms
 * afterwards.
 */
package com.bravevia.solution.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravevia.solution.R;
import com.bravevia.solution.utils.BaseActivity;

public class ForgotPasswordActivity extends BaseActivity {
    private ImageView ivBack;
    private TextView tvUsePhone, tvUseEmail;
    /**
     * Holds the "phone" extra, or null when the intent has no extras.
     */
    private String phone;
    public RelativeLayout rlPhone, rlEmail;
    public LinearLayout llPhone, llEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            phone = bundle.getString("phone");
        }

        ivBack = findViewById(R.id.iv_back);
        rlEmail = findViewById(R.id.rl_email);
        rlPhone = findViewById(R.id.rl_phone);
        llEmail = findViewById(R.id.ll_email);
        llPhone = findViewById(R.id.ll_phone);
        tvUsePhone = findViewById(R.id.tv_use_phone);
        tvUseEmail = findViewById(R.id.tv_use_email);

        // The match is exact and case-sensitive: only "Phone" opens the phone form. A null,
        // missing or differently cased value such as "phone" opens the email form.
        if ("Phone".equals(phone)) {
            rlPhone.setVisibility(View.VISIBLE);
            llPhone.setVisibility(View.VISIBLE);
            rlEmail.setVisibility(View.GONE);
            llEmail.setVisibility(View.GONE);
        } else {
            rlPhone.setVisibility(View.GONE);
            llPhone.setVisibility(View.GONE);
            rlEmail.setVisibility(View.VISIBLE);
            llEmail.setVisibility(View.VISIBLE);
        }

        // Shows the phone pair and hides the email pair, so exactly one form is visible.
        tvUsePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlPhone.setVisibility(View.VISIBLE);
                llPhone.setVisibility(View.VISIBLE);
                rlEmail.setVisibility(View.GONE);
                llEmail.setVisibility(View.GONE);
            }
        });

        // The reverse of the phone toggle: the email pair is shown and the phone pair hidden.
        tvUseEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlPhone.setVisibility(View.GONE);
                llPhone.setVisibility(View.GONE);
                rlEmail.setVisibility(View.VISIBLE);
                llEmail.setVisibility(View.VISIBLE);
            }
        });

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

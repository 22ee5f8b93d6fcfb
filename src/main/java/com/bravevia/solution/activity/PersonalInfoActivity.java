/*
 * Displays stored profile fields read-only: referral code, gender and birthday, each read from
 * UserData once in onCreate.
 */
package com.bravevia.solution.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravevia.solution.R;
import com.bravevia.solution.utils.BaseActivity;
import com.bravevia.solution.utils.UserData;

public class PersonalInfoActivity extends BaseActivity {

    private ImageView ivBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);

        ivBack =  findViewById(R.id.iv_back);

        // Gender is shown with its first letter upper-case and the rest lower-case, so "fEMALE"
        // becomes "Female"; an empty gender string would throw from substring(0,1). In the
        // birthday every "-" becomes "/".
        UserData data = new UserData(this);

        ((TextView)findViewById(R.id.id_view)).setText(data.getReferralCode());

        ((TextView)findViewById(R.id.gender_view)).setText(data.getGender().substring(0,1).toUpperCase()+data.getGender().substring(1).toLowerCase());

        ((TextView)findViewById(R.id.dob_view)).setText(data.getBirthday().replace("-", "/"));

        // The back arrow closes the screen through the same onBackPressed as the system back key.
        ivBack.setOnClickListener(v -> {
            onBackPressed();
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}

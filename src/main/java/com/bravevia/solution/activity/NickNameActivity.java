/*
 * Edits the user's display name. The field is prefilled from UserData, and Save rejects an empty
 * field, then checks the connection before calling updateName. updateName shows a loading dialog
 * and sends {"name": value} through api.updateUser. Both callbacks dismiss the dialog: success
 * stores the name and closes the screen, while failure shows the error and leaves the screen open
 * for another try.
 */
package com.bravevia.solution.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravevia.solution.R;
import com.bravevia.solution.http.Request;
import com.bravevia.solution.http.Response;
import com.bravevia.solution.http.ResponseError;
import com.bravevia.solution.http.ResponseListener;
import com.bravevia.solution.http.RetrofitApi;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.model.User;
import com.bravevia.solution.utils.BaseActivity;
import com.bravevia.solution.utils.Network;
import com.bravevia.solution.utils.UserData;

import java.util.HashMap;
import java.util.Map;

public class NickNameActivity extends BaseActivity {

    private ImageView ivBack;
    public UserData userData;
    private EditText nameInput;
    private TextView saveButton;

    private RetrofitApi api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nick_name);

        userData = new UserData(this);
        api = RetrofitClient.getInstance(this).getRetrofitApi();

        ivBack =  findViewById(R.id.iv_back);
        nameInput =  findViewById(R.id.name_input);
        saveButton =  findViewById(R.id.save_button);

        nameInput.setText(userData.getName());
        saveButton.setOnClickListener(view -> {
            // Only an exactly empty string is rejected; text made of spaces is sent as it is,
            // since nothing trims it.
            if (nameInput.getText().toString().isEmpty()){
                Toast.makeText(this, "Please enter your name", Toast.LENGTH_SHORT).show();
            }else {
                if (Network.isConnected(this)){
                    updateName(nameInput.getText().toString());
                }else {
                    Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ivBack.setOnClickListener(v -> {
            onBackPressed();
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The caller checks the connection; this method sends the request without checking again.
     */
    private void updateName(String name){

        showLoadingDialog(false, false);

        Map<String, Object> map = new HashMap<>();
        map.put("name", name);

        new Request<>(new ResponseListener<User>() {
            @Override
            public void onSuccess(Response<User> response) {
                dismissLoadingDialog();
                // Stores the name from the server's reply, not the typed text, so any change the
                // server makes to it is what is kept locally.
                userData.setName(response.getBody().getName());
                Toast.makeText(NickNameActivity.this, "Update.", Toast.LENGTH_SHORT).show();
                // Closes the screen through onBackPressed, which finishes the activity.
                onBackPressed();
            }

            @Override
            public void onFailed(ResponseError error) {
                dismissLoadingDialog();
                Toast.makeText(NickNameActivity.this, error.getMassage(), Toast.LENGTH_SHORT).show();
            }
        }).enqueue(api.updateUser(map));
    }

}

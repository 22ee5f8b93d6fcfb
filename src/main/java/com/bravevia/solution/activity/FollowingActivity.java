/*
 * Shows the users in the "following" list. The list kind, the result message view, the scroll
 * container and the empty-list text are all passed to `UsersListAdapter`; the back arrow and the
 * back button both close the screen.
 */
package com.bravevia.solution.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravevia.solution.R;
import com.bravevia.solution.adapter.UsersListAdapter;
import com.bravevia.solution.utils.BaseActivity;

public class FollowingActivity extends BaseActivity {
    private ImageView ivBack;
    private RecyclerView recyclerView;
    TextView resultMessageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_following);

        ivBack = findViewById(R.id.iv_back);
        recyclerView = findViewById(R.id.recycler_view);
        resultMessageView = findViewById(R.id.result_message_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off because the list lives inside the nestedScrollView passed
        // to the adapter.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(new UsersListAdapter(this, resultMessageView, findViewById(R.id.nestedScrollView), "following", "You aren't following anyone yet"));

        // The back arrow goes through `onBackPressed`, so it closes the screen the same way as the
        // system back button.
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

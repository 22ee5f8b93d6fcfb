/*
 * Shows the users in the "followers" list. The list kind, the result message view, the scroll
 * container and the empty-list text are all passed to `UsersListAdapter`; the back arrow and the
 * back button both close the screen.
 */
package com.bravevia.solution.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravevia.solution.R;
import com.bravevia.solution.adapter.UsersListAdapter;
import com.bravevia.solution.utils.BaseActivity;

public class FollowersActivity extends BaseActivity {
    private ImageView ivBack;
    private RecyclerView recyclerView;
    TextView resultMessageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followers);

        ivBack = findViewById(R.id.iv_back);
        recyclerView = findViewById(R.id.recycler_view);
        resultMessageView = findViewById(R.id.result_message_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list sits inside the nestedScrollView passed to the adapter, so its own nested
        // scrolling is turned off.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(new UsersListAdapter(this, resultMessageView, findViewById(R.id.nestedScrollView), "followers", "You aren't followers anyone yet"));
        ivBack.setOnClickListener(view -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}

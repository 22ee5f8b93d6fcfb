/*
 * Builds the blocked-accounts screen as a vertical list. The adapter is handed the result text
 * view, the enclosing scroll view and the empty-state message, and the back arrow goes through
 * onBackPressed.
 */
package com.bravevia.solution.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravevia.solution.R;
import com.bravevia.solution.adapter.UsersListAdapter;
import com.bravevia.solution.utils.BaseActivity;

/**
 * Lists the accounts the current user has blocked, through UsersListAdapter with the "blocked"
 * key. Tapping one opens its profile, where it can be unblocked.
 */
public class BlockedAccountsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_accounts);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        TextView resultMessageView = findViewById(R.id.result_message_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is off so the list scrolls with the enclosing nested scroll view, which
        // is also passed to the adapter.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(new UsersListAdapter(this, resultMessageView, findViewById(R.id.nestedScrollView), "blocked", "You haven't blocked anyone"));
        // The back arrow reuses onBackPressed, so both ways out close the screen the same way.
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}

/*
 * Chooses between two layouts based on the stored video count. A count of zero makes the no-posts
 * layout visible. Any other count makes the video layout visible and fills its list through
 * `MyMonetizeVideosLIstAdapter`.
 */
package com.bravevia.solution.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravevia.solution.R;
import com.bravevia.solution.adapter.MyMonetizeVideosLIstAdapter;
import com.bravevia.solution.utils.BaseActivity;
import com.bravevia.solution.utils.UserData;

public class ForCreatorsActivity extends BaseActivity {
    private ImageView ivBack;
    private RecyclerView recyclerView;
    private TextView tvStatistics;
    private UserData userData;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_creators);

        userData = new UserData(this);
        recyclerView = findViewById(R.id.recycler_view);
        ivBack = findViewById(R.id.iv_back);
        tvStatistics = findViewById(R.id.tv_statistics);

        //if condition for checking video size is zero or not
        if (userData.getVideosSize() == 0) {
            findViewById(R.id.no_post_layout).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.video_view_layout).setVisibility(View.VISIBLE);
            // The list scrolls inside the nestedScrollView handed to the adapter, so its own
            // nested scrolling is disabled.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new MyMonetizeVideosLIstAdapter(this,
                    findViewById(R.id.result_message_view),
                    findViewById(R.id.nestedScrollView)));
        }

        ivBack.setOnClickListener(view -> onBackPressed());

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

}

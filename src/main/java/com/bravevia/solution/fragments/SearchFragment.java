/*
 * Searches users by the text typed in the search field and lists the matches. The editor listener
 * reacts only to the keyboard search action, checks connectivity and skips blank input, then
 * passes the trimmed text to onSearch. onSearch records the text in lastQuery, shows a loading
 * message, closes the keyboard and enqueues api.searchUser. Both callbacks compare their own query
 * with lastQuery before touching the shared list and message views.
 */
package com.bravevia.solution.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravevia.solution.R;
import com.bravevia.solution.adapter.SearchUserListAdapter;
import com.bravevia.solution.http.Request;
import com.bravevia.solution.http.Response;
import com.bravevia.solution.http.ResponseError;
import com.bravevia.solution.http.ResponseListener;
import com.bravevia.solution.http.RetrofitApi;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.model.User;
import com.bravevia.solution.utils.BaseActivity;
import com.bravevia.solution.utils.BaseFragment;
import com.bravevia.solution.utils.Network;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment {

    public Context context;
    public RecyclerView recyclerView;
    public TextView resultMessageView;
    public EditText searchInput;
    private RetrofitApi api;
    /**
     * Text of the newest search. Two searches with the same text both match it, so either of their
     * replies may fill the list.
     */
    private String lastQuery;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        api = RetrofitClient.getInstance(context).getRetrofitApi();
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        searchInput = rootView.findViewById(R.id.search_view);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        resultMessageView = rootView.findViewById(R.id.result_message_view);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Every search action is consumed by returning true, including offline or blank
                // input, so no default keyboard action follows; other action ids return false and
                // keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (Network.isConnected(context)) {
                        String query = searchInput.getText().toString().trim();
                        // Input that is empty after trimming, such as "   ", ends here with no
                        // request and no message.
                        if (query.isEmpty())
                            return true;
                        onSearch(query);
                        return true;
                    } else {
                        Toast.makeText(context, "No internet", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });
        return rootView;
    }

    /**
     * Results from the previous search are cleared with an empty adapter and "Loading..." is
     * shown, so old matches never stay on screen while the request is pending. A reply to an
     * earlier search that arrives after a newer one is ignored.
     */
    public void onSearch(String quire) {
        lastQuery = quire;
        resultMessageView.setVisibility(View.VISIBLE);
        resultMessageView.setText("Loading...");
        recyclerView.setAdapter(new SearchUserListAdapter(new ArrayList<>(), context));
        // The cast expects the host activity to extend BaseActivity; the null check covers a
        // fragment that is no longer attached.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null)
            activity.closeKeyboard();
        // Set before the request so the empty adapter already has a layout manager while the reply
        // is pending.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        new Request<>(new ResponseListener<List<User>>() {
            @Override
            public void onSuccess(Response<List<User>> response) {
                if (!quire.equals(lastQuery)) return;
                List<User> userList = response.getBody();
                // An empty list shows "No result" and leaves the empty adapter from before the
                // request in place, so no rows appear.
                if (userList.size() != 0) {
                    resultMessageView.setVisibility(View.GONE);
                    recyclerView.setAdapter(new SearchUserListAdapter(userList, context));
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                } else {
                    resultMessageView.setVisibility(View.VISIBLE);
                    resultMessageView.setText("No result");
                }
            }

            @Override
            public void onFailed(ResponseError error) {
                // Failures show the same "No result" text as an empty reply; the error message
                // goes only to the debug log.
                if (!quire.equals(lastQuery)) return;
                resultMessageView.setVisibility(View.VISIBLE);
                resultMessageView.setText("No result");
                Log.d("sssssssss",error.getMassage());
            }
        }).enqueue(api.searchUser(quire));
    }

}

/*
 * Shows a bottom sheet where the user's profile photo sits beside a comment input, above a list
 * driven by a CommentAdapter built for one video id. onCreateView reads the id from the arguments,
 * builds the API client and views, and wires the send button. The button checks connectivity and
 * non-blank text before calling postComment. postComment blocks the host activity with a loading
 * dialog and enqueues an addComment request carrying the user's name and photo. On success the
 * returned comment is pushed to the top of the adapter and the sheet closes.
 */
package com.bravevia.solution.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.bravevia.solution.R;
import com.bravevia.solution.utils.BaseActivity;
import com.bravevia.solution.adapter.CommentAdapter;
import com.bravevia.solution.http.Request;
import com.bravevia.solution.http.RequestBody;
import com.bravevia.solution.http.Response;
import com.bravevia.solution.http.ResponseError;
import com.bravevia.solution.http.ResponseListener;
import com.bravevia.solution.http.RetrofitApi;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.model.Comment;
import com.bravevia.solution.utils.Network;
import com.bravevia.solution.utils.UserData;

/**
 * Bottom sheet that lists and posts comments for one video. getInstance sets the video id and
 * keeps it in the arguments, which come back when the system recreates the sheet.
 */
public class CommentFragment extends BottomSheetDialogFragment {
    Context context;
    private String videoId;
    private ImageView profilePhoto;
    private EditText commentInput;
    private ImageView sendButton;
    private RetrofitApi api;
    private UserData userData;
    public CommentAdapter adapter;
    private TextView massageView;
    private RecyclerView recyclerView;

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public static CommentFragment getInstance(String videoId) {
        CommentFragment commentFragment = new CommentFragment();
        commentFragment.setVideoId(videoId);
        Bundle arguments = new Bundle();
        arguments.putString("videoId", videoId);
        commentFragment.setArguments(arguments);
        return commentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        // The arguments win over the field: a sheet recreated by the system never had setVideoId
        // called, so the id has to come from here. Without arguments, videoId keeps whatever
        // setVideoId set.
        if (getArguments() != null) videoId = getArguments().getString("videoId");
        userData = new UserData(context);
        api = RetrofitClient.getInstance(context).getRetrofitApi();
        View view = inflater.inflate(R.layout.fragment_comment, container, false);
        profilePhoto = view.findViewById(R.id.profile_photo);
        commentInput = view.findViewById(R.id.comment_input);
        sendButton = view.findViewById(R.id.send_button);
        recyclerView = view.findViewById(R.id.recycler_view);
        massageView = view.findViewById(R.id.massage_view);

        // Without a stored photo the ImageView keeps whatever the layout gives it.
        if (userData.getProfilePhoto()!=null){
            Glide.with(context).load(userData.getProfilePhoto()).into(profilePhoto);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets the video id plus the scroll view, message view and list, so it can
        // drive their state itself.
        adapter = new CommentAdapter(context, videoId, view.findViewById(R.id.nestedScrollView), massageView,recyclerView);
        recyclerView.setAdapter(adapter);

        sendButton.setOnClickListener(v->{
           if (!Network.isConnected(context)){
               Toast.makeText(context, "No internet", Toast.LENGTH_SHORT).show();
               return;
           }
            // Whitespace-only input counts as empty and shows a toast without sending. The input
            // is cleared as soon as the request is queued, before any result arrives.
            if (!commentInput.getText().toString().trim().isEmpty()){
                postComment(commentInput.getText().toString().trim());
                commentInput.setText("");
            }else {
                Toast.makeText(context, "empty!", Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }

    private void postComment(String message) {
        // getActivity returns null once the sheet is detached, so every activity call below is
        // guarded.
        BaseActivity activity = (BaseActivity) getActivity();

        if (activity != null) {
            activity.closeKeyboard();
            activity.showLoadingDialog(false, false);
        }
        new Request<Comment>(new ResponseListener<Comment>() {
            @Override
            public void onSuccess(Response<Comment> response) {
                // The response body is the saved comment and goes to the top of the list. The
                // sheet closes whether or not the adapter existed.
                if (adapter != null) {
                    adapter.pushToTop(response.getBody());
                    if (activity != null) {
                        activity.dismissLoadingDialog();
                    }
                }
                dismiss();
            }

            @Override
            public void onFailed(ResponseError error) {
                if (activity != null) {
                    activity.dismissLoadingDialog();
                }
                // On failure the sheet stays open with the comment back in the input, and the
                // error is shown.
                Toast.makeText(context, "Error: " + error.getMassage(), Toast.LENGTH_SHORT).show();
                commentInput.setText(message);
            }
        }).enqueue(api.addComment(new RequestBody.CommentPostBody(
                videoId,
                userData.getName(),
                userData.getProfilePhoto(),
                message
        )));
    }
}

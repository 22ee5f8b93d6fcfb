/*
 * Shows the comments of one video and loads them from the server in pages of 20 as the surrounding
 * NestedScrollView reaches its bottom. The constructor starts the first request and installs the
 * scroll listener. Each request goes through getComments, which shares the isLoading flag and the
 * from offset with its callbacks. A message view is shown when the first page is empty or fails,
 * and it is hidden as soon as any comment is present. pushToTop lets the screen insert a newly
 * posted comment at the head of the list.
 */
package com.bravevia.solution.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bravevia.solution.R;
import com.bravevia.solution.http.Request;
import com.bravevia.solution.http.Response;
import com.bravevia.solution.http.ResponseError;
import com.bravevia.solution.http.ResponseListener;
import com.bravevia.solution.http.RetrofitApi;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.model.Comment;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder>{
    Context context;
    List<Comment> commentList;
    RetrofitApi api;
    String videoId;
    TextView massageView;
    RecyclerView recyclerView;
    /**
     * Number of comments received from the server so far, passed as the offset of the next
     * request.
     */
    int from = 0;
    /**
     * True while a page request is pending, so reaching the bottom again asks for no second copy.
     */
    boolean isLoading = false;
    /**
     * Inserts at index 0 without changing from, and hides the empty message because the list now
     * has an entry.
     */
    public void pushToTop(Comment comment) {
        commentList.add(0, comment);
        notifyItemInserted(0);
        if(massageView.getVisibility() == View.VISIBLE) massageView.setVisibility(View.GONE);
    }

    public CommentAdapter(Context context, String videoId, NestedScrollView nestedScrollView, TextView massageView, RecyclerView recyclerView){
        this.context = context;
        commentList = new ArrayList<>();
        this.massageView = massageView;
        this.videoId = videoId;
        this.recyclerView = recyclerView;
        api = RetrofitClient.getInstance(context).getRetrofitApi();
        getComments(videoId);
        // The bottom is reached when scrollY equals the content height minus the viewport height:
        // content 2400 px tall in an 1800 px view gives 600. getComments drops the call while a
        // page is still pending.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(@NonNull NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // load the next page once scrolled to the bottom
                if(scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    getComments(videoId);
                }
            }
        });
    }
    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_comment,parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
        Comment comment = commentList.get(position);
        if(comment.getProfilePhoto() != null) {
            Glide.with(context).load(comment.getProfilePhoto()).into(holder.profilePhoto);
        }
        holder.message.setText(comment.getMassage());
        holder.userName.setText(comment.getUserName());
    }

    @Override
    public int getItemCount() {
        return commentList.size();
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder{
        ImageView profilePhoto;
        TextView userName,message;
        public CommentViewHolder(@NonNull View itemView) {
            super(itemView);
            profilePhoto = itemView.findViewById(R.id.profile_photo);
            userName = itemView.findViewById(R.id.user_name);
            message = itemView.findViewById(R.id.message_view);
        }
    }
    /**
     * Requests 20 comments at the current offset, unless a page is still pending. Each success
     * appends the page and advances the offset by the number received.
     */
    public void getComments(String videoId) {
        if(isLoading) return;
        isLoading = true;
        new Request<>(new ResponseListener<List<Comment>>() {
            @Override
            public void onSuccess(Response<List<Comment>> response) {
                isLoading = false;
                List<Comment> list = response.getBody();
                if(!list.isEmpty()) {
                    for(Comment c : list) {
                        commentList.add(c);
                        // Each received comment is announced as a single inserted position at the
                        // end, so existing rows stay in place.
                        notifyItemInserted(commentList.size() - 1);
                        if(massageView.getVisibility() != View.GONE) massageView.setVisibility(View.GONE);
                    }
                    from += list.size();
                } else {
                    // An empty page shows the message only when nothing was loaded before; an
                    // empty later page leaves the list and from unchanged.
                    if (from == 0) massageView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed(ResponseError error) {
                isLoading = false;
                // A failure on the first page shows the message and detaches this adapter from the
                // RecyclerView; later failures leave the loaded comments in place.
                if(from == 0) {
                    massageView.setVisibility(View.VISIBLE);
                    recyclerView.setAdapter(null);
                }
            }
        }).enqueue(api.getComments(videoId, 20, from));
    }
}

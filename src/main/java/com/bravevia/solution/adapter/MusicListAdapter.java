/*
 * Lists songs fetched from the server in pages of 20 and lets the user preview one song at a time
 * through a single shared MediaPlayer. A tapped row is reported to an optional choose listener.
 * The constructor schedules the first page for half a second later and adds a scroll listener that
 * asks for the next page when the last row comes into view. getMusic uses isLoading to block
 * overlapping requests and passes the from offset. The adapter's own onSuccess and onFailed clear
 * that flag, append rows and show a result message when the first page is empty or fails.
 * lastPlayerHolder records which row owns the player, so its icon can be reset when another row
 * starts.
 */
package com.bravevia.solution.adapter;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravevia.solution.R;
import com.bravevia.solution.bottomsheet.MusicChooseBottomSheetDialog;
import com.bravevia.solution.http.Request;
import com.bravevia.solution.http.Response;
import com.bravevia.solution.http.ResponseError;
import com.bravevia.solution.http.ResponseListener;
import com.bravevia.solution.http.RetrofitApi;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.model.Music;
import com.bravevia.solution.utils.Network;

import java.util.ArrayList;
import java.util.List;

public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.ViewHolder> implements ResponseListener<List<Music>> {
    Context context;
    Activity activity;
    List<Music> musicList;
    TextView resultMessageView;
    RetrofitApi api;
    MediaPlayer mediaPlayer;
    /**
     * Offset of the next page. A value of -1 turns getMusic into a no-op.
     */
    long from = 0;
    /**
     * True while a page request is pending, so reaching the bottom again asks for no second copy.
     */
    boolean isLoading = false;
    /**
     * Child count, adapter item count and first visible position, refreshed on every scroll event.
     */
    int totalItem, currentItem, scrollOutItem;
    /**
     * Set when the user starts dragging and cleared when a page is requested, so scroll events
     * without a drag trigger no load.
     */
    boolean isScrolling = false;
    RecyclerView recyclerView;
    ViewHolder lastPlayerHolder;
    LinearLayoutManager layoutManager;
    MusicChooseBottomSheetDialog.OnMusicChooseListener onMusicChooseListener;

    public void setOnMusicChooseListener(MusicChooseBottomSheetDialog.OnMusicChooseListener onMusicChooseListener) {
        this.onMusicChooseListener = onMusicChooseListener;
    }
    /**
     * Releases the current preview's player, if any has been created.
     */
    public void destroy() {
        if(mediaPlayer != null) mediaPlayer.release();
    }
    public MusicListAdapter(Context context, Activity activity, TextView resultMessageView, RecyclerView recyclerView) {
        this.context = context;
        this.activity = activity;
        musicList = new ArrayList<>();
        this.resultMessageView = resultMessageView;
        this.recyclerView = recyclerView;
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        api = RetrofitClient.getInstance(context).getRetrofitApi();
        // onFinish, after 500 ms, makes the first getMusic call; onTick is left empty.
        new CountDownTimer(500, 500) {
            @Override
            public void onTick(long millisUntilFinished) {

            }
            @Override
            public void onFinish() {
                getMusic();
            }
        }.start();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The AbsListView touch-scroll constant and RecyclerView's dragging state both
                // equal 1, so this runs when a finger drag begins.
                if(newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    isScrolling = true;
                }
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                currentItem = layoutManager.getChildCount();
                totalItem = layoutManager.getItemCount();
                scrollOutItem = layoutManager.findFirstVisibleItemPosition();
                // load the next page once the last item comes into view
                if(isScrolling && (currentItem + scrollOutItem == totalItem)) {
                    isScrolling = false;
                    getMusic();
                }
            }
        });
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType){
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_music, viewGroup,false));
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Music music = musicList.get(position);
        // The source is trimmed before parsing, so spaces around the stored address do not reach
        // the player.
        Uri musicUri = Uri.parse(music.getSrc().trim());
        // Titles of 21 characters or more keep their first 20 and gain an ellipsis, so a
        // 30-character title shows as 23 characters.
        holder.titleView.setText(music.getTitle().length() < 21 ? music.getTitle() : music.getTitle().substring(0,20) + "...");
        // A reused holder starts on play, so it keeps no play state of the song it showed before.
        holder.isCurrentMusicPlaying = false;
        holder.playAndPauseBtn.setImageResource(R.drawable.ic_round_play);
        holder.itemView.setOnClickListener(view -> {
            if(onMusicChooseListener != null) onMusicChooseListener.onMusicChoose(music);
        });
        holder.playAndPauseBtn.setOnClickListener(view -> {
                // Pressing a playing row stops the shared player without releasing it; the next
                // start on any row releases it first.
                if(holder.isCurrentMusicPlaying) {
                    mediaPlayer.stop();
                    holder.isCurrentMusicPlaying = false;
                    holder.playAndPauseBtn.setImageResource(R.drawable.ic_round_play);
                    return;
                }

                // The previous player, playing or finished, is released and its row's icon reset.
                // A new player is then created for this row.
                if(mediaPlayer != null) {
                    mediaPlayer.release();
                    if(lastPlayerHolder != null) {
                        lastPlayerHolder.playAndPauseBtn.setImageResource(R.drawable.ic_round_play);
                        lastPlayerHolder.isCurrentMusicPlaying = false;
                    }
                }
                holder.isCurrentMusicPlaying = true;
                // MediaPlayer.create prepares the source before returning.
                mediaPlayer = MediaPlayer.create(context, musicUri);
                // A source that cannot be prepared gives no player, and the row stays on play.
                if(mediaPlayer == null) {
                    holder.isCurrentMusicPlaying = false;
                    return;
                }
                mediaPlayer.start();
                // Recording this holder lets the next row that starts reset this row's icon.
                lastPlayerHolder = holder;
                holder.playAndPauseBtn.setImageResource(R.drawable.ic_round_pause);
        });
    }
    @Override
    public int getItemCount() {
        return musicList.size();
    }
    public void getMusic() {
        if(from == -1 || isLoading) return;
        isLoading = true;
        // The request reports back to this adapter's own onSuccess or onFailed.
        new Request<>(this).enqueue(api.getMusic(20, from));
    }
    @Override
    public void onSuccess(Response<List<Music>> response) {
        isLoading = false;
        if(resultMessageView.getVisibility() != View.GONE) resultMessageView.setVisibility(View.GONE);
        List<Music> list = response.getBody();
        // from counts the songs received so far: after pages of 20 and 7 it is 27, the offset of
        // the next request.
        from += list.size();
        // No result appears only when the very first page comes back empty; an empty later page
        // leaves from and the list unchanged.
        if(from == 0 && list.size() == 0) {
            resultMessageView.setVisibility(View.VISIBLE);
            resultMessageView.setText("No result");
        }
        for(Music music : list){
            musicList.add(music);
            notifyItemInserted(musicList.size() - 1);
        }
    }
    @Override
    public void onFailed(ResponseError error) {
        isLoading = false;
        Log.d("eeeeeee",error.getMassage());
        // Only a failure before any song has loaded shows a message, chosen by whether the device
        // has a connection.
        if(from == 0) {
            resultMessageView.setVisibility(View.VISIBLE);
            resultMessageView.setText(Network.isConnected(context) ? "No result" : "No internet");
        }
    }
    /**
     * isCurrentMusicPlaying tells whether this row's button currently stands for a playing
     * preview.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        ImageView playAndPauseBtn;
        TextView titleView;
        boolean isCurrentMusicPlaying = false;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            playAndPauseBtn = itemView.findViewById(R.id.play_pause_button);
            titleView = itemView.findViewById(R.id.title_view);
        }
    }
}

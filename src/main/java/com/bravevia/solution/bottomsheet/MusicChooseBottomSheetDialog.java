/*
 * Bottom sheet that lists music in a vertical RecyclerView and passes the user's pick to a
 * listener supplied by the caller. The listener must be set with setOnMusicChooseListener before
 * the view is created, because onCreateView hands it to the adapter only once. The adapter built
 * there is released through destroy when the sheet is dismissed.
 */
package com.bravevia.solution.bottomsheet;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.bravevia.solution.R;
import com.bravevia.solution.adapter.MusicListAdapter;
import com.bravevia.solution.model.Music;

public class MusicChooseBottomSheetDialog extends BottomSheetDialogFragment {
    private RecyclerView recyclerView;
    MusicListAdapter adapter;
    Context context;
    Activity activity;
    TextView resultMessageView;

    /**
     * Held here only until onCreateView passes it on; a later call to the setter updates this
     * field but not an adapter that already exists.
     */
    OnMusicChooseListener onMusicChooseListener;


    public void setOnMusicChooseListener(OnMusicChooseListener onMusicChooseListener) {
        this.onMusicChooseListener = onMusicChooseListener;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        context = getContext();
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_music_choose_bottom_sheet_dialog, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        resultMessageView = view.findViewById(R.id.result_message_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new MusicListAdapter(context, activity, resultMessageView, recyclerView);
        adapter.setOnMusicChooseListener(onMusicChooseListener);
        // With nested scrolling off, the list does not take part in the bottom sheet's nested
        // scroll handling.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        return view;
    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The adapter is still null if the sheet is dismissed before onCreateView ran, so this
        // guard keeps destroy from being called on nothing.
        if (adapter != null) {
            adapter.destroy();
        }

    }

    /**
     * Implemented by the caller and passed through to MusicListAdapter, which decides when
     * onMusicChoose fires.
     */
    public interface OnMusicChooseListener {

        void onMusicChoose(Music music);
    }
}

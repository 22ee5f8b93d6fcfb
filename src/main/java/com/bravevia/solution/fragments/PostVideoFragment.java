/*
 * Records a short video with CameraX and can attach background music chosen from a bottom sheet,
 * then opens the result in VideoPreviewActivity. The record button drives startRecording and
 * stopRecording, which swap the visible controls and start or stop a once-per-second tick on the
 * main handler; that tick draws the countdown and ends recording at the current limit. CameraX
 * hands the saved file to onVideoSaved. With music chosen, it first downloads the audio through
 * DownloadManager and waits for the matching completion broadcast before setBackgroundMusic and
 * next run. The music, musicPlayer, MAX_VIDEO_LENGTH, isRecording and elapsedSeconds fields are
 * shared state across these steps, and the camera binds to the lifecycle of the activity passed to
 * setHomeActivity.
 */
package com.bravevia.solution.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.core.VideoCapture;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.bravevia.solution.R;
import com.bravevia.solution.activity.HomeActivity;
import com.bravevia.solution.activity.VideoPreviewActivity;
import com.bravevia.solution.bottomsheet.MusicChooseBottomSheetDialog;
import com.bravevia.solution.listeners.OnDownloadStartListener;
import com.bravevia.solution.model.Music;
import com.bravevia.solution.other.Extra;
import com.bravevia.solution.utils.BaseFragment;
import com.bravevia.solution.utils.DateUtils;
import com.bravevia.solution.utils.RealPathUtil;

import java.io.File;
import java.util.Date;
import java.util.concurrent.ExecutionException;

public class PostVideoFragment extends BaseFragment {

    Activity activity;

    public TextView cameraCountDownView;

    PreviewView cameraPreviewView;
    HomeActivity homeActivity;
    ImageView cameraSwitch;
    ImageView torchButton;


    private boolean isCameraOpen;
    ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    Context context;
    VideoCapture videoCapture;
    Camera camera;

    ImageView addMusic;
    MediaPlayer musicPlayer;

    /**
     * Default recording limit, in the same one-second units that elapsedSeconds counts.
     */
    int DEFAULT_VIDEO_LENGTH = 30;
    /**
     * Current limit checked by the tick. It becomes the chosen music's duration and returns to the
     * default when the music is cleared.
     */
    int MAX_VIDEO_LENGTH = DEFAULT_VIDEO_LENGTH;

    private boolean backCamera;
    private boolean isTorchOn;

    private ImageView videoPickerButton;

    Music music;

    /**
     * Request code for the camera permission request; onActivityResultX ignores results with any
     * other code.
     */
    private int REQUEST_CODE_PERMISSIONS = 101;

    /**
     * Bound to the main looper, so the tick can update views directly.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    private ImageView cameraPlayAndPause;
    private boolean isNotPause = true;

    private ImageView cameraStartAndStop;
    private boolean isRecording = false;
    private View musicCloseBtn;
    private View musicLayout;
    public ProgressBar countDownProgressBar;
    private TextView musicTitleView;

    /**
     * Assigned here but never read; elapsedSeconds is the counter the tick actually uses.
     */
    int recordingTicks = 0;
    // Ticks once per second while recording: updates the countdown and stops at the maximum length.
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The tick reposts itself before doing its work; stopRecording removes this pending
            // post, and that is what ends the loop.
            handler.postDelayed(this,1000);
            countDownProgressBar.setProgress(elapsedSeconds);
            // Minutes and seconds, both zero-padded, so 7 shows as "00:07" and 75 as "01:15".
            cameraCountDownView.setText(DateUtils.getTimeString(elapsedSeconds * 1000L));
            // Example with the 30-second default: handler.post runs the first tick at once with 0,
            // and the tick that shows 30 stops recording, so a clip lasts about 30 seconds (31
            // ticks).
            if (elapsedSeconds == MAX_VIDEO_LENGTH) {
                stopRecording();
                return;
            }
            elapsedSeconds++;
        }
    };

    /**
     * Declared after the runnable, but it is an instance field read only when run executes, so the
     * order does not matter.
     */
    int elapsedSeconds = 0;

    public PostVideoFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Both references are captured here, and later methods use them without calling getContext
        // or getActivity again.
        context = getContext();
        activity = getActivity();
        music = null;

        View view = inflater.inflate(R.layout.fragment_post_video, container,
                false);

        cameraPlayAndPause = view.findViewById(R.id.camera_play_pause);
        cameraStartAndStop = view.findViewById(R.id.recorder_r);
        cameraPreviewView = view.findViewById(R.id.camera_preview);

        cameraCountDownView = view.findViewById(R.id.camera_count_down);
        countDownProgressBar = view.findViewById(R.id.count_down_progressBar);
        videoPickerButton = view.findViewById(R.id.camera_pick_gallery);
        cameraSwitch = view.findViewById(R.id.camera_switch);
        addMusic = view.findViewById(R.id.add_music);
        musicCloseBtn = view.findViewById(R.id.music_close);
        musicLayout = view.findViewById(R.id.music_layout);
        musicTitleView = view.findViewById(R.id.music_text);

        // With every permission already granted the back camera starts now; otherwise the
        // request's outcome comes back through onActivityResultX under REQUEST_CODE_PERMISSIONS.
        if (allPermissionsGranted()){
            startCameraX(true);
        }else {
            ActivityCompat.requestPermissions(activity, Extra.REQUIRED_PERMISSIONS,REQUEST_CODE_PERMISSIONS);
        }

        // Toggles the lens facing. backCamera changes only after a successful bind, so a failed
        // switch leaves the old facing recorded.
        cameraSwitch.setOnClickListener(vw -> startCameraX(!backCamera));

        addMusic.setOnClickListener(vw -> addNewMusic());

        view.findViewById(R.id.camera_pick_gallery).setOnClickListener(vw -> {
        });

        cameraStartAndStop.setOnClickListener(vw->{
            if (!isRecording){

                // Music starts just before capture so the two line up; stopRecording rewinds the
                // player to 0, so each take starts the track from the beginning.
                if (musicPlayer!=null){
                    musicPlayer.start();
                }
                startRecording();

            }else {
                stopRecording();
            }
        });

        cameraPlayAndPause.setOnClickListener(vw->{

        });
        torchButton = view.findViewById(R.id.camera_torch);

        torchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon changes only when torch() changed the torch state.
                if (isTorchOn){
                    torch(false);
                    if (!isTorchOn) torchButton.setImageResource(R.drawable.ic_baseline_flash_off_24);

                }else {
                    torch(true);
                    if (isTorchOn) torchButton.setImageResource(R.drawable.ic_round_flash_on_24);
                }

            }
        });
        videoPickerButton.setOnClickListener(vw -> {
            if (homeActivity!=null){
                homeActivity.chooseVideo();
            }
        });

        return view;
    }

    /**
     * Shows the music picker as a child fragment. On a choice it records the music, makes the
     * recording limit and progress maximum equal to its duration (a 15-second track stops
     * recording when the counter reaches 15), and prepares a new player for it.
     */
    private void addNewMusic() {
        MusicChooseBottomSheetDialog musicChooseBottomSheet = new MusicChooseBottomSheetDialog();
        musicChooseBottomSheet.setOnMusicChooseListener(music -> {

            musicChooseBottomSheet.dismiss();

            PostVideoFragment.this.music = music;
            showMusicLayout(music);
            MAX_VIDEO_LENGTH = music.getDuration();
            countDownProgressBar.setMax(music.getDuration());
            // MediaPlayer.create returns null when the source cannot be prepared, which the null
            // checks around start and stop allow for. The previous music's player is released.
            if (musicPlayer != null) musicPlayer.release();
            musicPlayer = MediaPlayer.create(context, Uri.parse(music.getSrc()));
        });

        musicChooseBottomSheet.show(getChildFragmentManager(),musicChooseBottomSheet.getTag());
    }

    /**
     * Returns false at the first permission that is not granted. An empty permission list yields
     * true.
     */
    private boolean allPermissionsGranted(){
        for (String permission : Extra.REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context,permission)!= PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }

    public void setHomeActivity(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    /**
     * Binds a preview and a video capture use case for the requested lens (true means back). The
     * work runs in a listener on the main executor once the camera provider future completes.
     * unbindAll comes first, so a camera switch replaces the previous use cases instead of adding
     * to them.
     */
    private void startCameraX(boolean cameraFacing) {

        if (context==null)
            return;

        cameraProviderFuture = ProcessCameraProvider.getInstance(context);
        cameraProviderFuture.addListener(()->{
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                cameraProvider.unbindAll();

                CameraSelector cameraSelector = new CameraSelector.Builder()
                        .requireLensFacing((cameraFacing)? CameraSelector.LENS_FACING_BACK: CameraSelector.LENS_FACING_FRONT)
                        .build();

                Preview preview = new Preview.Builder()
                        .build();
                VideoCapture.Builder builder = new VideoCapture.Builder();


                // Capture is set to 20 frames per second; videoCapture is replaced on each start,
                // so startRecording always uses the latest instance.
                videoCapture = builder.setVideoFrameRate(20)
                        .build();

                preview.setSurfaceProvider(cameraPreviewView.getSurfaceProvider());

                // The use cases follow homeActivity's lifecycle. A failure to bind falls into the
                // catch below, which leaves isCameraOpen false.
                camera = cameraProvider.bindToLifecycle(homeActivity,cameraSelector,preview,videoCapture);

                backCamera = cameraFacing;

                isCameraOpen = true;


            } catch (InterruptedException | ExecutionException | RuntimeException e) {
                e.printStackTrace();
                isCameraOpen = false;
            }

        }, ContextCompat.getMainExecutor(context));
    }

    /**
     * Rechecks permissions after the request. If they are now granted it starts the back camera;
     * if not, it sends the user back to the home fragment.
     */
    public void onActivityResultX(int requestCode, int resultCode, Intent data) {

        if (requestCode != REQUEST_CODE_PERMISSIONS)
            return;

        if (allPermissionsGranted()){
            startCameraX(true);
        }else if (homeActivity != null){
            homeActivity.commitHomeFragment();
        }
    }

    private void startRecording() {

        // No capture use case exists until startCameraX has bound the camera, so an early press
        // does nothing.
        if (videoCapture==null)
            return;

        File file = getNewFile();

        // Without RECORD_AUDIO nothing starts and the controls stay as they are. The output file
        // is only named at this point, since CameraX creates it.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED ){

            videoCapture.startRecording(
                    new VideoCapture.OutputFileOptions.Builder(file).build(),
                    ContextCompat.getMainExecutor(context),
                    new VideoCapture.OnVideoSavedCallback() {
                        @Override
                        public void onVideoSaved(@NonNull VideoCapture.OutputFileResults outputFileResults) {

                            // The saved-file callback runs on the main executor and continues the
                            // flow with the same file object that was passed to the output
                            // options.
                            PostVideoFragment.this.onVideoSaved(file);
                        }

                        @Override
                        public void onError(int videoCaptureError, @NonNull String message, @Nullable Throwable cause) {
                            Toast.makeText(context, "Error saving the video : "+message, Toast.LENGTH_SHORT).show();
                        }
                    });

            this.isRecording = true;
            cameraStartAndStop.setImageResource(R.drawable.bg_r_r);
            videoPickerButton.setVisibility(View.INVISIBLE);
            cameraSwitch.setVisibility(View.INVISIBLE);
            addMusic.setVisibility(View.INVISIBLE);
            torchButton.setVisibility(View.INVISIBLE);
            cameraCountDownView.setVisibility(View.VISIBLE);
            countDownProgressBar.setVisibility(View.VISIBLE);
            // Runs the first tick straight away, so the countdown shows 0 at once.
            handler.post(runnable);
        }
    }

    /**
     * Returns DCIM/Camera in shared storage. mkdir creates only that last folder and its result is
     * not checked.
     */
    private File getDirectory(){
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File directory = new File(path, "Camera");
        if(!directory.exists()){
            directory.mkdir();
        }
        return directory;
    }

    /**
     * Names the file after the current time in milliseconds, giving <millis>.<ext> inside
     * DCIM/Camera.
     */
    private File getNewFile(String ext){
        File directory = getDirectory();
        return new File(directory.getAbsolutePath()+"/"+new Date().getTime()+"."+ext);
    }

    public File getNewFile(){
        return getNewFile("mp4");
    }

    /**
     * The isRecording guard makes a second call harmless, for example when the limit tick and a
     * button press both try to stop. The saved file arrives later through the CameraX callback,
     * not from this method.
     */
    public void stopRecording() {

        if (videoCapture!=null && isRecording){
            videoCapture.stopRecording();
            isRecording = false;
            cameraStartAndStop.setImageResource(R.drawable.bgrrr);
            handler.removeCallbacks(runnable);
            cameraCountDownView.setText("00:00");
            cameraCountDownView.setVisibility(View.INVISIBLE);
            countDownProgressBar.setProgress(0);
            countDownProgressBar.setVisibility(View.INVISIBLE);
            videoPickerButton.setVisibility(View.VISIBLE);
            cameraSwitch.setVisibility(View.VISIBLE);
            addMusic.setVisibility(View.VISIBLE);
            torchButton.setVisibility(View.VISIBLE);
            // Resetting the counter here makes the next recording count from 0 again.
            elapsedSeconds =0;
            if (musicPlayer!=null){
                if (musicPlayer.isPlaying()){
                    // Paused and rewound rather than stopped: a stopped player cannot start
                    // again for the next recording without being prepared anew.
                    musicPlayer.pause();
                    musicPlayer.seekTo(0);
                }
            }
        }

    }

    /**
     * The torch state changes only on cameras with a flash unit. isTorchOn is updated only then,
     * which is why the button handler checks it again before swapping the icon.
     */
    private void torch(boolean onOff) {

        if (camera != null){
            if (camera.getCameraInfo().hasFlashUnit()){
                isTorchOn = onOff;
                camera.getCameraControl().enableTorch(onOff);
            }
        }
    }

    /**
     * Without music, the file goes straight to next. With music, a non-cancellable loading dialog
     * appears while the track downloads, and the flow continues in the broadcast receiver once
     * that download finishes.
     */
    public void onVideoSaved(File file){

        if (music!=null){

            showLoadingDialog(false,false);
            downloadAudio((id, audioFile)->{

                // The receiver is registered only after enqueue has returned the id, and it is not
                // exported, so only broadcasts from within the app or the system reach it.
                ContextCompat.registerReceiver(context, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                        // Every download-complete broadcast reaches this receiver; only the
                        // matching id unregisters it, triggers the music step and dismisses the
                        // loading dialog.
                        if (id==downId){
                            PostVideoFragment.this.context.unregisterReceiver(this);
                            setBackgroundMusic(file,getNewFile(),audioFile);
                            dismissLoadingDialog();
                        }
                    }
                }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_NOT_EXPORTED);
            });

        }else {
            next(file);
        }

    }

    // Builds the mux command for the downloaded audio, but only the original video is passed on.
    public void setBackgroundMusic(File file,File newFile,File audioFile){

        // Both inputs and the output are turned into file-system paths through RealPathUtil from
        // file URIs.
        String audio = RealPathUtil.getPathFromUri(context,Uri.fromFile(audioFile));
        String video = RealPathUtil.getPathFromUri(context,Uri.fromFile(file));

        String command = "-i "+video+" -i "+audio+" -map 0:v -map 1:a -c:v copy -shortest "+RealPathUtil.getPathFromUri(context,Uri.fromFile(newFile));

        showLoadingDialog(false,false);

        try {
            // The downloaded track is deleted after use; any exception from the delete is ignored.
            audioFile.delete();
        }catch (Exception exception){}

        next(file);
        dismissLoadingDialog();

    }

    /**
     * Queues a download of the music source into public Downloads. The extension is taken from the
     * last dot-separated part of the source, so a source ending in track.mp3 gives mp3; a source
     * with no dot uses the whole string.
     */
    private void downloadAudio(OnDownloadStartListener callback) {

        String[] arr = music.getSrc().trim().split("\\.");
        String ext = arr[arr.length-1];
        String filename = System.currentTimeMillis()+"."+ext;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(music.getSrc()));
        // Either Wi-Fi or mobile data may be used.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI|DownloadManager.Request.NETWORK_MOBILE);
        request.setTitle(filename);
        request.setDescription("Downloading...");
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,"/"+filename);

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // enqueue only queues the request, so the callback receives the id and the expected file
        // before the download finishes. The caller has to wait for ACTION_DOWNLOAD_COMPLETE with
        // that id before it reads the file.
        long downloadId = manager.enqueue(request);
        File downloadedFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),"/"+filename);
        callback.onStart(downloadId,downloadedFile);
    }

    /**
     * A video picked from the gallery skips the music step and goes straight to the preview.
     */
    public void onVideoChoose(File file) {

        next(file);
    }

    /**
     * hideMusicLayout clears the chosen music, releases its player and restores the default limit
     * before leaving.
     */
    public void next(File file){

        hideMusicLayout();
        // The preview activity receives only the file path, under Extra.FILE_PATH.
        Intent intent = new Intent(context,VideoPreviewActivity.class);
        intent.putExtra(Extra.FILE_PATH,file.getPath());
        startActivity(intent);
    }

    /**
     * Shows the chosen track and lets its close button clear it. Titles of 20 characters or fewer
     * are shown whole; a 25-character title shows its first 20 characters followed by "...".
     */
    private void showMusicLayout(Music music) {
        musicLayout.setVisibility(View.VISIBLE);
        musicCloseBtn.setOnClickListener(vw -> hideMusicLayout());

        musicTitleView.setText(music.getTitle().length()<21?music.getTitle(): music.getTitle().substring(0,20)+"...");
    }

    private void hideMusicLayout() {
        musicLayout.setVisibility(View.INVISIBLE);
        MAX_VIDEO_LENGTH = DEFAULT_VIDEO_LENGTH;
        countDownProgressBar.setMax(DEFAULT_VIDEO_LENGTH);
        this.music = null;
        if (musicPlayer != null) musicPlayer.release();
        // Nulling the field makes the later null checks in the record and stop handlers skip
        // playback.
        musicPlayer = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player if music was still selected when the fragment is destroyed.
        if (musicPlayer != null) musicPlayer.release();
    }

}

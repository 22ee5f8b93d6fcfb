/*
 * Gives every screen, in onCreate, a UserData, the RetrofitApi from RetrofitClient and a
 * LoadingDialog. Subclasses may use userData, api and the dialog only after calling
 * super.onCreate. The dialog helpers check for null, so calls made before onCreate do nothing.
 * startGameActivity chains these: it shows the dialog and enqueues api.getGame(); on either answer
 * it dismisses the dialog, then opens a game screen or shows the error.
 */
package com.bravevia.solution.utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bravevia.solution.activity.game.ScratchActivity;
import com.bravevia.solution.activity.game.SpinActivity;
import com.bravevia.solution.http.Request;
import com.bravevia.solution.http.Response;
import com.bravevia.solution.http.ResponseError;
import com.bravevia.solution.http.ResponseListener;
import com.bravevia.solution.http.RetrofitApi;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.model.Game;

/**
 * Common base of the app's screens: the stored user, the API, one shared loading dialog and the
 * start of the two games. It sets no content view; subclasses do that after super.onCreate.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Codes for startGameActivity; any value other than SPIN_ACTIVITY opens the scratch card.
     */
    public static final int SPIN_ACTIVITY = 1;
    public static final int SCRATCH_CARD_ACTIVITY = 2;

    public UserData userData;
    public RetrofitApi api;
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userData = new UserData(this);
        api = RetrofitClient.getInstance(this).getRetrofitApi();
        loadingDialog = new LoadingDialog(this, this);
    }

    public void showLoadingDialog() {
        showLoadingDialog(false, false);
    }

    /**
     * Both flags go to the dialog on every call, so a later show can change whether back or an
     * outside tap cancels it.
     */
    public void showLoadingDialog(boolean cancelable, boolean canceledOnTouchOutside) {
        if (loadingDialog != null) loadingDialog.showLoadingDialog(cancelable, canceledOnTouchOutside);
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) loadingDialog.dismissLoadingDialog();
    }

    public boolean isLoadingDialogShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    public void closeKeyboard() {
        View view = getCurrentFocus();
        // With nothing focused, the window's decor view supplies the token, so the keyboard can
        // still be hidden.
        if (view == null) view = getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Fetches the current Game and opens SpinActivity or ScratchActivity with it under "game".
     */
    public void startGameActivity(int gameActivity) {
        showLoadingDialog(false, false);
        new Request<Game>(new ResponseListener<Game>() {
            @Override
            public void onSuccess(Response<Game> response) {
                dismissLoadingDialog();
                Intent intent = new Intent(BaseActivity.this,
                        gameActivity == SPIN_ACTIVITY ? SpinActivity.class : ScratchActivity.class);
                // The Game body travels as an extra, so Game must be Serializable or Parcelable
                // for putExtra to accept it.
                intent.putExtra("game", response.getBody());
                startActivity(intent);
            }

            @Override
            public void onFailed(ResponseError error) {
                dismissLoadingDialog();
                Toast.makeText(BaseActivity.this, error.getMassage(), Toast.LENGTH_SHORT).show();
            }
        }).enqueue(api.getGame());
    }
}

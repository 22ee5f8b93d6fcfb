package com.bravevia.solution.utils;

import androidx.fragment.app.Fragment;

/**
 * Fragment with one loading dialog, built on first use from the host activity. Dismissing works
 * after the fragment has been detached.
 */
public class BaseFragment extends Fragment {

    private LoadingDialog loadingDialog;

    public BaseFragment() {
    }

    public void showLoadingDialog(boolean cancelable, boolean canceledOnTouchOutside) {
        if (loadingDialog == null) {
            if (getActivity() == null) return;
            loadingDialog = new LoadingDialog(getActivity(), getActivity());
        }
        loadingDialog.showLoadingDialog(cancelable, canceledOnTouchOutside);
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) loadingDialog.dismissLoadingDialog();
    }
}

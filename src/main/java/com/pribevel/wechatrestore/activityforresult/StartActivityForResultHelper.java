/*
 * Each call adds a new ResultFragment to the activity and launches the intent from it. When the
 * result arrives, the fragment removes itself and passes the code and data to the callback.
 */
package com.pribevel.wechatrestore.activityforresult;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Starts an activity for result through a headless fragment, so the result comes back to the
 * callback instead of the activity's onActivityResult.
 */
public class StartActivityForResultHelper {
    private static final String TAG = "StartActivityForResultHelper";
    /**
     * One code for all requests is enough because each request has its own fragment.
     */
    private static final int REQUEST_CODE = 1;

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    public static void startActivityForResult(FragmentActivity activity, Intent intent, Callback callback) {
        ResultFragment fragment = new ResultFragment();
        fragment.callback = callback;
        // commitNow attaches the fragment at once, and it must be attached before it can start an
        // activity.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    public static class ResultFragment extends Fragment {
        Callback callback;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Removal allows state loss because the result may arrive after the activity has saved
            // its state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            callback.onActivityResult(resultCode, data);
        }
    }
}

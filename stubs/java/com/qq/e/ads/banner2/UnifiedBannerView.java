/* Stand-in for the GDT ad SDK's banner view (an ad service, not to be had here): an empty view that never has an ad to show. */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.view.View;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends View {
    private UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void loadAD() {
        if (listener != null) {
            listener.onNoAD(new AdError(5004, "没有广告"));
        }
    }

    public void destroy() {
        listener = null;
    }
}

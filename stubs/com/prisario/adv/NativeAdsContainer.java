/* Stand-in for the ad SDK (an outside service the app cannot use here): it shows no ads and runs every callback it is handed. */
package com.prisario.adv;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAdView;

/** Stays empty and hidden; its listener is never called. */
public class NativeAdsContainer extends FrameLayout {

    public interface OnNativeViewChangedListener {
        void onNativeViewChanged(NativeAdView view);
    }

    public NativeAdsContainer(Context context) {
        super(context);
        setVisibility(View.GONE);
    }

    public void setGroupName(String group) {
    }

    public void setAutoControl(boolean auto) {
    }

    public void setInflateLayoutId(int layoutId) {
    }

    public void loadAd() {
    }

    public void refreshAd() {
    }

    public void setOnNativeViewChangedListener(OnNativeViewChangedListener listener) {
    }
}

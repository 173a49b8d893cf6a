/*
 * Maps positions between a data list and a RecyclerView that shows header rows first, then data
 * rows with native ad rows placed at fixed slots. The slot array is empty when the constructor
 * gets low = true, and otherwise holds one slot at 12. Every conversion reads the mutable
 * headerCount and adsEnabled, so set those before converting positions. createAdContainer builds
 * NativeAdsContainer views, starts loading them and keeps them, so refreshAds can reload them all
 * until release drops them. AdViewHolder wraps one such container and re-skins its inner native
 * view each time that view changes.
 */
package app.util;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.prisario.adv.NativeAdsContainer;
import com.prisario.music.view.index.PositionConverter;
import com.lb.library.ColorUtils;
import com.lb.library.DimenUtil;
import androidx.core.content.ContextCompat;
import com.lb.library.ViewBackgroundUtils;

import app.core.theme.skin.SkinAwareListener;
import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

public class AdPositionAdapter implements PositionConverter {

    private final Context context;
    /**
     * Ad slot indices, counted among data and ad rows with headers excluded. The loops stop at the
     * first slot above the index, so they give right answers only when slots are in ascending
     * order.
     */
    private final int[] adPositions;
    private final List<NativeAdsContainer> adContainers;
    private int headerCount;
    private boolean adsEnabled = true;

    public AdPositionAdapter(Context context, boolean low) {
        this.context = context;
        // With low set there are no slots, so each conversion just adds or subtracts headerCount.
        this.adPositions = low ? new int[0] : new int[]{12};
        this.adContainers = new ArrayList<>();
    }

    @Override
    public int toAdapterPosition(int index) {
        if (index < 0) {
            return index;
        }
        if (adsEnabled) {
            // every ad slot at or before the index shifts it by one
            for (int value : adPositions) {
                if (index < value) {
                    break;
                }
                ++index;
            }
        }
        return index + headerCount;
    }

    @Override
    public int toDataPosition(int index) {
        if (adsEnabled) {
            int number = 0;
            for (int value : adPositions) {
                if (index < value + headerCount) {
                    break;
                }
                ++number;
            }
            index -= number;
        }
        return index - headerCount;
    }

    /**
     * Each slot is compared after subtracting the i ads before it, which turns it into a
     * data-index threshold. With slot 12 and headerCount 1: index 12 gives 13 + 1 = 14, and index
     * 11 gives 12. Index 0 returns 0 without adding headerCount, while toAdapterPosition(0) would
     * return 1.
     */
    public int getIndexWithAds(int index) {
        if (index == 0) {
            return 0;
        }
        int newIndex = index;
        if (adsEnabled) {
            for (int i = 0; i < adPositions.length; i++) {
                if (index < (adPositions[i] - i)) {
                    break;
                }
                newIndex++;
            }
        }
        return newIndex + headerCount;
    }

    /**
     * The caller picks the inflated layout, and auto control is turned off. Loading starts at
     * once, and the container stays in adContainers until release.
     */
    public NativeAdsContainer createAdContainer(int layout) {
        NativeAdsContainer adView = new NativeAdsContainer(this.context);
        adView.setGroupName("ADMOB_NATIVE_BANNER");
        adView.setAutoControl(false);
        adView.setInflateLayoutId(layout);
        adView.loadAd();
        this.adContainers.add(adView);
        return adView;
    }

    /**
     * Does not depend on adsEnabled or on the slots.
     */
    public boolean isHeaderPosition(int position) {
        return position < headerCount;
    }

    /**
     * With slot 12 and headerCount 1: position 13 gives index 12, which equals the slot, so it is
     * true; position 12 gives index 11, below the slot, so it is false. Header positions and
     * disabled ads always give false.
     */
    public boolean isAdItem(int position) {
        if (position < headerCount) {
            return false;
        }
        if (!adsEnabled) {
            return false;
        }
        int index = position - headerCount;
        for (int i : adPositions) {
            if (index < i) {
                return false;
            }
            if (index == i) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the ad containers when the list goes away.
     */
    public void release() {
        // Only forgets the containers; after this call refreshAds reaches none of them.
        adContainers.clear();
    }

    /**
     * Reloads every container made since the last release.
     */
    public void refreshAds() {
        for (NativeAdsContainer container : adContainers) {
            container.refreshAd();
        }
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    public void setAdsEnabled(boolean enable) {
        this.adsEnabled = enable;
    }

    /**
     * The constructor casts itemView to NativeAdsContainer, so the holder must be built around
     * one.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder implements SkinAwareListener, NativeAdsContainer.OnNativeViewChangedListener {
        private SkinConfig skin;

        public AdViewHolder(View itemView) {
            super(itemView);
            // Starts from the skin in use when the holder is built, so an ad view that arrives
            // before bindAd is still skinned.
            this.skin = SkinManager.getInstance().getCurrentSkin();
            ((NativeAdsContainer) this.itemView).setOnNativeViewChangedListener(this);
        }

        @Override
        public void onNativeViewChanged(NativeAdView view) {
            if (view == null) {
                return;
            }
            SkinManager.getInstance().applySkin(view, this.skin, this);
        }

        /**
         * A null argument keeps the stored skin for later onNativeViewChanged calls.
         */
        public void bindAd(SkinConfig skin) {
            if (skin != null) {
                this.skin = skin;
            }
            // Skins the itemView with the argument as passed, even when it is null, while the
            // stored skin keeps its earlier value.
            SkinManager.getInstance().applySkin(this.itemView, skin, this);
        }

        @Override
        public boolean applySkin(SkinConfig skin, Object tag, View view) {
            // Returning true claims only "nativeAdButton". Every other tag is left to the default
            // handling.
            if ("nativeAdButton".equals(tag)) {
                // Gives a 2 dp corner radius in pixels for the rounded state drawable built from
                // the install-green color.
                int radius = DimenUtil.dpToPx(view.getContext(), 2.0f);
                ViewBackgroundUtils.setBackground(view, ColorUtils.createRoundStateDrawable(ContextCompat.getColor(view.getContext(), R.color.appwall_color_install_green), 0x1affffff, radius));
                return true;
            }
            return false;
        }
    }
}

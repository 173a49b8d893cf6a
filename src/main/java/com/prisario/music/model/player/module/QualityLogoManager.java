/*
 * Holds a process-wide flag for showing the quality logo, read once from the show_quality_logo
 * preference when the class loads.
 */
package com.prisario.music.model.player.module;

import com.lb.library.SdkUtil;

import ext.app.music.audio.core.AudioInfoReader;
import app.util.MusicPreference;

public class QualityLogoManager {
    private static boolean qualityLogoShown = MusicPreference.getInstance()
            .getBoolean("show_quality_logo", false);

    public static boolean getQualityLogoShown() {
        return qualityLogoShown;
    }

    /**
     * Changes only the in-memory flag; on older API levels, turning it on also disables
     * AudioInfoReader, and AudioController is told to refresh its state.
     */
    public static void setQualityLogoShown(boolean shown) {
        QualityLogoManager.qualityLogoShown = shown;
        if (!SdkUtil.isNewApi() && shown) {
            AudioInfoReader.getInstance().setEnabled(false);
        }
        AudioController.getInstance().notifyStateRefresh();
    }

}

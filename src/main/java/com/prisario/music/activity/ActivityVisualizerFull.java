/*
 * Full-screen OpenGL visualizer screen. While resumed it is registered as a visualizer listener
 * and passes each waveform frame, with the current play state, to the OpenGL view. Tapping the
 * view switches its type and saves it in MusicPreference; tapping the outer view closes the screen
 * with a scale-out animation. onResume and onPause are paired: the view resumes before the
 * requester flag and listener are added, and both are removed before the view pauses.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.glvisualizer.GLVisualizerManager;
import com.prisario.music.model.glvisualizer.OpenGLVisualizer;
import com.prisario.music.model.player.module.AudioController;
import com.lb.library.AndroidUtil;
import com.lb.library.StatusBarUtil;

import audio.effects.VisualizerController;
import app.util.MusicPreference;
import app.core.theme.skin.SkinConfig;

import free.download.mp3.audio.music.R;

public class ActivityVisualizerFull extends BaseActivity implements View.OnClickListener, VisualizerController.VisualizerListener {

	/**
	 * Opens the screen with a scale-in enter animation and no exit animation for the caller.
	 */
	public static void start(Activity activity) {
		AndroidUtil.start(activity, ActivityVisualizerFull.class);
		activity.overridePendingTransition(R.anim.b_menu_scale_in, 0);
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the scale-out animation replaces the default close
		// transition.
		overridePendingTransition(0, R.anim.b_menu_scale_out);
	}
	
    public OpenGLVisualizer visualizer;
	
	@Override
	protected void initView(View contentView, Bundle savedInstanceState) {
		StatusBarUtil.setFullScreen(this);
		this.visualizer = (OpenGLVisualizer) contentView.findViewById(R.id.glvisualizer);
		visualizer.setType(MusicPreference.getInstance().getGlVisualizer());
		visualizer.setOnClickListener(this);
		findViewById(R.id.glvisualizer_full).setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_visualizer_full;
	}

	/**
	 * Left empty: skin changes do not restyle this screen.
	 */
	@Override
	public void onThemeChanged(SkinConfig skinConfig) {
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.glvisualizer_full) {
			finish();
		} else if (v.getId() == R.id.glvisualizer) {
			// The type chosen by toggle is saved at once, so the next visit starts with the same
			// type.
			visualizer.toggle();
			MusicPreference.getInstance().setGlVisualizer(visualizer.getType());
		}
	}
	
	@Override
	public void onDestroy() {
		// The shared GL visualizer manager is released before the activity itself is destroyed.
		GLVisualizerManager.getInstance().release();
		super.onDestroy();
	}

    @Override
    protected void onPause() {
        super.onPause();
        VisualizerController.removeListener(this);
        // The requester flag is keyed by this screen's name and cleared on pause, set again in
        // onResume.
        VisualizerController.setRequester("ActivityVisualizerFull", false);
        visualizer.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        visualizer.onResume();
        visualizer.reset();
        VisualizerController.setRequester("ActivityVisualizerFull", true);
        VisualizerController.addListener(this);
    }

	@Override
	public void onActiveChanged(boolean active) {
		
	}

	@Override
	public void onWaveformData(byte[] waveform) {
		// Only waveform data drives the view; FFT data and activity changes are ignored here.
		visualizer.processFrame(AudioController.getInstance().isPlaying(), waveform);
	}

	@Override
	public void onFftData(byte[] fft) {
		
	}

}

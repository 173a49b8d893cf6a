package com.prisario.music.model.glvisualizer;

/**
 * Holds the waveform frame the GL visualizer draws, handed from the capture thread to the GL
 * thread.
 */
public class GLVisualizerManager {
    private static GLVisualizerManager instance;
    private float[] points = new float[0];

    public static synchronized GLVisualizerManager getInstance() {
        if (instance == null) {
            instance = new GLVisualizerManager();
        }
        return instance;
    }

    /**
     * Keeps the frame as x, y pairs in GL space; x runs from -1 to 1, an unsigned 8-bit sample of
     * 128 is y 0. A paused player shows a flat line.
     */
    synchronized void setFrame(boolean playing, byte[] waveform) {
        int count = waveform == null ? 0 : waveform.length;
        if (points.length != count * 2) {
            points = new float[count * 2];
        }
        for (int i = 0; i < count; i++) {
            points[i * 2] = count == 1 ? 0 : -1f + 2f * i / (count - 1);
            points[i * 2 + 1] = playing ? ((waveform[i] & 0xFF) - 128) / 128f : 0;
        }
    }

    synchronized float[] getFrame() {
        return points.clone();
    }

    public synchronized void release() {
        points = new float[0];
    }
}

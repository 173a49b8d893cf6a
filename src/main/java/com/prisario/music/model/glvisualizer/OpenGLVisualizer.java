/*
 * Renders the frames held by GLVisualizerManager on a GLSurfaceView that is its own renderer.
 * processFrame and reset change the shared frame from the calling thread and ask for a render.
 * onDrawFrame, on the GL thread, takes a copy, reshapes it for the current type and draws it with
 * one small shader program built in onSurfaceCreated. Rendering is on demand, so nothing redraws
 * until a frame, a reset or a type change requests it.
 */
package com.prisario.music.model.glvisualizer;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the waveform with OpenGL ES 2. The type picks the style: the shape is type % 4 (line,
 * bars, points, mirrored line), the colour one of eight hues; a tap switches to the next type.
 */
public class OpenGLVisualizer extends GLSurfaceView implements GLSurfaceView.Renderer {
    private static final int TYPE_COUNT = 8;
    /**
     * uScale is set per draw, which lets the mirrored shape reuse the same vertices with y
     * flipped; gl_PointSize only matters for the points shape.
     */
    private static final String VERTEX_SHADER = "attribute vec2 aPos; uniform vec2 uScale;"
            + " void main() { gl_Position = vec4(aPos * uScale, 0.0, 1.0); gl_PointSize = 4.0; }";
    private static final String FRAGMENT_SHADER = "precision mediump float; uniform vec4 uColor;"
            + " void main() { gl_FragColor = uColor; }";
    /**
     * volatile because setType writes it on the caller's thread while onDrawFrame reads it on the
     * GL thread.
     */
    private volatile int type;
    private int program;

    public OpenGLVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setType(int type) {
        // The double modulo keeps negative input in 0..7 as well: -1 % 8 is -1, plus 8 is 7, and 7
        // % 8 is 7.
        this.type = ((type % TYPE_COUNT) + TYPE_COUNT) % TYPE_COUNT;
        requestRender();
    }

    public int getType() {
        return type;
    }

    public void toggle() {
        setType(type + 1);
    }

    public void reset() {
        GLVisualizerManager.getInstance().release();
        requestRender();
    }

    public void processFrame(boolean playing, byte[] waveform) {
        GLVisualizerManager.getInstance().setFrame(playing, waveform);
        requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
    }

    private static int compile(int kind, String source) {
        int shader = GLES20.glCreateShader(kind);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        float[] points = GLVisualizerManager.getInstance().getFrame();
        // Fewer than two vertices (4 floats) cannot make a line, so an empty or released frame
        // leaves just the black clear.
        if (points.length < 4) {
            return;
        }
        int shape = type % 4;
        if (shape == 1) {
            // bars: every sample becomes a vertical line from the middle
            float[] bars = new float[points.length * 2];
            for (int i = 0; i < points.length; i += 2) {
                bars[i * 2] = points[i];
                bars[i * 2 + 2] = points[i];
                bars[i * 2 + 3] = Math.abs(points[i + 1]);
            }
            points = bars;
        }
        // glVertexAttribPointer reads client memory from a direct buffer in native byte order, at
        // 4 bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(points.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(points).position(0);
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPos");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, buffer);
        // The hue steps 45 degrees per type, so type 2 is hue 90 and type 6 is 270; type 6 is also
        // shape 2, points.
        int color = Color.HSVToColor(new float[]{type * 360f / TYPE_COUNT, 0.7f, 1f});
        GLES20.glUniform4f(GLES20.glGetUniformLocation(program, "uColor"), Color.red(color) / 255f,
                Color.green(color) / 255f, Color.blue(color) / 255f, 1f);
        int scale = GLES20.glGetUniformLocation(program, "uScale");
        int mode = shape == 1 ? GLES20.GL_LINES : shape == 2 ? GLES20.GL_POINTS : GLES20.GL_LINE_STRIP;
        // y is squeezed to 0.8 so full-scale samples stay inside the viewport; shape 3 then draws
        // the same vertices again at -0.8, mirroring them about the middle.
        GLES20.glUniform2f(scale, 1f, 0.8f);
        GLES20.glDrawArrays(mode, 0, points.length / 2);
        if (shape == 3) {
            GLES20.glUniform2f(scale, 1f, -0.8f);
            GLES20.glDrawArrays(mode, 0, points.length / 2);
        }
        GLES20.glDisableVertexAttribArray(position);
    }
}

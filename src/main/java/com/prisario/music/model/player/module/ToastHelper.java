/*
 * Shows short messages in a small overlay window near the bottom of the screen, outside any
 * activity. A second call while the message is up reuses the same view and only replaces its text.
 */
package com.prisario.music.model.player.module;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.lb.library.SdkUtil;
import com.lb.library.DimenUtil;

import free.download.mp3.audio.music.R;

public final class ToastHelper {
    private final Context context;
    private final WindowManager windowManager;
    private TextView toastView;

    public ToastHelper(Context context) {
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.context = context;
    }

    /**
     * Bound to the main looper so the window is removed there; message 0 is the only one used.
     */
    private final Handler hideHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (toastView != null) {
                windowManager.removeView(toastView);
                toastView = null;
            }
        }
    };

    public void showToast(int resource) {
        // Each call restarts the 3000 ms timer, so the view stays up until three seconds after the
        // last message.
        hideHandler.removeMessages(0);
        hideHandler.sendEmptyMessageDelayed(0, 3000);

        if (toastView == null) {
            toastView = new TextView(context);
            toastView.setBackgroundResource(R.drawable.shape_toast);
            toastView.setTextColor(Color.BLACK);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // A system overlay type, TYPE_APPLICATION_OVERLAY from Android O and TYPE_PHONE before
            // it; adding either window needs the overlay permission.
            params.type = SdkUtil.isAtLeastO() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
            params.format = PixelFormat.RGBA_8888;
            // Not focusable and not touch-modal, so touches outside the text go to whatever is
            // underneath and key input stays with the window below.
            params.flags =
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Raised 48 dp above the bottom edge.
            params.y = DimenUtil.dpToPx(context, 48);
            windowManager.addView(toastView, params);
        }
        toastView.setText(resource);
    }

}

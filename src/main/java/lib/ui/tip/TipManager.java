/*
 * Draws a Tip as a TextView added straight onto its activity's decor view and removes that view
 * DURATION later. Both steps run as posts to MainHandler, so show itself only queues work. The
 * bubble's colour, corners and padding come from the Tip's background, and its gravity and margin
 * from its position.
 */
package lib.ui.tip;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lb.library.MainHandler;

/** Shows tips as a text bubble on the activity's window for a few seconds; callable from any thread. */
public final class TipManager {

    /**
     * In milliseconds: each tip stays for 2.5 seconds.
     */
    private static final long DURATION = 2500;

    private TipManager() {
    }

    public static void show(final Tip tip) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Checked when the post runs, not when show is called, so a tip queued just before
                // the activity finishes is dropped.
                if (tip.activity.isFinishing()) {
                    return;
                }
                final ViewGroup decor = (ViewGroup) tip.activity.getWindow().getDecorView();
                final TextView view = new TextView(tip.activity);
                GradientDrawable background = new GradientDrawable();
                background.setColor(tip.background.color);
                background.setCornerRadius(tip.background.radius);
                view.setBackground(background);
                int padding = tip.background.padding;
                // Horizontal padding is three times the vertical: padding 10 gives 30 left and
                // right and 10 top and bottom.
                view.setPadding(padding * 3, padding, padding * 3, padding);
                view.setTextColor(0xffffffff);
                view.setGravity(Gravity.CENTER);
                view.setText(tip.message);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, tip.position.gravity);
                // Only the vertical bits decide where offsetY goes. TOP puts it in the top margin;
                // every other vertical gravity, including the default BOTTOM, puts it in the
                // bottom margin.
                if ((tip.position.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
                    lp.topMargin = tip.position.offsetY;
                } else {
                    lp.bottomMargin = tip.position.offsetY;
                }
                decor.addView(view, lp);
                // Each tip removes only its own view, so tips shown close together stack until
                // each one's time runs out.
                MainHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        decor.removeView(view);
                    }
                }, DURATION);
            }
        });
    }
}

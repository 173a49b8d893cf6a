/*
 * Fills a RecyclerView with colour cells drawn in code, one per preset plus a trailing custom
 * cell. Tapping a preset moves the check to it through setSelectedColor and then reports the
 * colour. Tapping the custom cell only asks the listener to show the picker. The selection is held
 * as a colour value, so it checks whichever preset cell has that value.
 */
package app.music.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The accent presets as colour dots, the chosen one with a check, then a last "custom" cell that
 * opens the free picker.
 */
public class AccentColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface AccentColorListener {
        void onColorSelected(int color);

        void showColorPicker();
    }

    private final LayoutInflater inflater;
    private final int[] colors;
    private AccentColorListener listener;
    /**
     * Compared by value with each preset, so a colour that is not among the presets leaves every
     * cell unchecked.
     */
    private int selectedColor;

    public AccentColorAdapter(LayoutInflater inflater, int[] colors) {
        this.inflater = inflater;
        this.colors = colors;
    }

    public void setListener(AccentColorListener listener) {
        this.listener = listener;
    }

    public void setSelectedColor(int color) {
        this.selectedColor = color;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The one extra cell is the custom cell, at index colors.length.
        return colors.length + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ColorDot dot = new ColorDot(inflater);
        // Cells are 48 dp high, e.g. 144 px at density 3, and as wide as the parent.
        int size = (int) (48 * parent.getResources().getDisplayMetrics().density);
        dot.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(dot) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ColorDot dot = (ColorDot) holder.itemView;
        dot.custom = position == colors.length;
        dot.color = dot.custom ? 0xFF9E9E9E : colors[position];
        // The custom cell never shows the check, even when selectedColor equals its grey.
        dot.setSelected(!dot.custom && dot.color == selectedColor);
        dot.invalidate();
        dot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (dot.custom) {
                    listener.showColorPicker();
                } else {
                    // The check moves before the listener hears of the colour, and the full rebind
                    // redraws every cell.
                    setSelectedColor(dot.color);
                    listener.onColorSelected(dot.color);
                }
            }
        });
    }

    private static class ColorDot extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int color;
        boolean custom;

        ColorDot(LayoutInflater inflater) {
            super(inflater.getContext());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            // The radius is 40% of the shorter side, e.g. 57.6 px in a 144 px high cell, which
            // leaves a margin around the dot.
            float r = Math.min(getWidth(), getHeight()) * 0.4f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setColor(0xFFFFFFFF);
            paint.setStrokeWidth(r / 5);
            paint.setStrokeCap(Paint.Cap.ROUND);
            if (custom) {
                // Two strokes form a plus sign, reaching half the radius each way from the centre.
                canvas.drawLine(cx - r / 2, cy, cx + r / 2, cy, paint);
                canvas.drawLine(cx, cy - r / 2, cx, cy + r / 2, paint);
            } else if (isSelected()) {
                // Two strokes form a check mark and meet at (cx - r/8, cy + r/3).
                canvas.drawLine(cx - r / 2, cy, cx - r / 8, cy + r / 3, paint);
                canvas.drawLine(cx - r / 8, cy + r / 3, cx + r / 2, cy - r / 3, paint);
            }
        }
    }
}

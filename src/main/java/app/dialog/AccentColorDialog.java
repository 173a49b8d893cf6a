/*
 * Lets the user pick an accent color from a grid of preset swatches or from a free color picker,
 * and saves it to the theme store only when OK is pressed. onCreateView reads the current skin,
 * fills the grid from ACCENT_COLORS, and seeds selectedColor, the picker, the grid selection and
 * the "default" toggle from the skin's theme color. Swatch taps (onColorSelected), picker changes
 * (onColorChanged) and the default toggle all write selectedColor. Each of them also keeps the
 * toggle selected exactly when that color equals the skin's original theme color. The flipper
 * holds the grid as child 0 and the picker as child 1; showColorPicker and the previous button
 * switch between them.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.view.ColorPickerView;
import com.prisario.music.view.SpaceItemDecoration;
import com.lb.library.ColorUtil;
import com.lb.library.DimenUtil;
import com.lb.library.LayoutUtil;

import app.music.adapter.AccentColorAdapter;
import app.core.music.model.theme.ThemeSkinStore;
import app.core.theme.skin.SkinConfig;
import app.core.theme.skin.SkinManager;

import free.download.mp3.audio.music.R;

public class AccentColorDialog extends BaseFragment implements AccentColorAdapter.AccentColorListener, View.OnClickListener, ColorPickerView.OnColorChangedListener {
    private AccentColorAdapter colorAdapter;
    private View defaultSelect;
    private View defaultText;
    /**
     * Pending choice: changed freely while the dialog is open, written to ThemeSkinStore only by
     * the OK branch of onClick, and dropped on cancel.
     */
    private int selectedColor;
    private ViewFlipper flipper;
    private View previewLayout;
    private RecyclerView recyclerView;
    private SkinConfig theme;
    private ColorPickerView colorPicker;

    /**
     * Posted rather than run directly so the flipper has been laid out and getHeight() returns its
     * real size; read synchronously before layout it would be 0. Matching heights keeps the picker
     * page as tall as the grid page, so flipping does not resize the dialog.
     */
    private void updatePickerHeight() {
        if (this.colorPicker != null) {
            this.colorPicker.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = colorPicker.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.height = flipper.getHeight();
                        colorPicker.setLayoutParams(layoutParams);
                    }
                }
            });
        }
    }

    @Override
    protected int getDialogWidth(Configuration configuration) {
        // Narrows only in landscape on a short screen (height under 500 as LayoutUtil reports it).
        // There it uses 90% of the screen width, e.g. width 800 gives 720; every other case keeps
        // the base width.
        if (!LayoutUtil.isLandscape(configuration) || LayoutUtil.getScreenHeight(this.activity) >= 500) {
            return super.getDialogWidth(configuration);
        }
        return (int) (LayoutUtil.getScreenWidth(this.activity) * 0.9f);
    }

    @Override
    public void onColorSelected(int i) {
        this.selectedColor = i;
        // Compares against the skin's original color, not the current one, so picking the stock
        // color re-lights the default toggle.
        boolean isDefault = i == this.theme.getOriginalThemeColor();
        this.defaultSelect.setSelected(isDefault);
        this.defaultText.setSelected(isDefault);
    }

    @Override
    public	void onColorChanged(int i) {
        this.selectedColor = i;
        boolean isDefault = i == this.theme.getOriginalThemeColor();
        this.defaultSelect.setSelected(isDefault);
        this.defaultText.setSelected(isDefault);
        // Pushes the value back into the picker so the picker and selectedColor stay in sync.
        this.colorPicker.setColor(i);
    }

    @Override
    public	boolean applySkin(SkinConfig skinConfig, Object obj, View view) {
        if ("dialogSelectBox".equals(obj)) {
            // The select box tint is a selector of two colors: a fixed color chosen by whether the
            // skin is light, and the theme color.
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createSelector((skinConfig.isLight() ? 1711276032 : -2130706433), skinConfig.getThemeColor()));
            return true;
        } else if ("dialogSelectMessage".equals(obj)) {
            ((TextView) view).setTextColor(ColorUtil.createSelector(skinConfig.getTextColor(), skinConfig.getThemeColor()));
            return true;
        } else {
            // Tags not handled here fall back to the base class styling.
            return super.applySkin(skinConfig, obj, view);
        }
    }

    @Override
    public	void onClick(View view) {
        if (view.getId() == R.id.dialog_button_ok) {
            // dismiss() does not touch selectedColor, so saving after it still stores the pending
            // choice.
            dismiss();
            ((ThemeSkinStore) SkinManager.getInstance().getSkinStore()).setAccentColor(this.selectedColor);
        } else if (view.getId() == R.id.dialog_button_cancel) {
            dismiss();
        } else if (view.getId() == R.id.dialog_button_previous) {
            this.previewLayout.setVisibility(View.GONE);
            this.flipper.setDisplayedChild(0);
        } else if (!this.defaultSelect.isSelected()) {
            this.selectedColor = this.theme.getOriginalThemeColor();
            this.colorPicker.setColor(this.selectedColor);
            this.colorAdapter.setSelectedColor(this.selectedColor);
            this.defaultSelect.setSelected(true);
            this.defaultText.setSelected(true);
        }
    }

    @Override
    public	void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The flipper's size changes with orientation, so the picker height is matched to it
        // again.
        updatePickerHeight();
    }

    @Override
    public	View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.dialog_accent_color_picker, null);
        this.theme = SkinManager.getInstance().getCurrentSkin();
        this.flipper = inflate.findViewById(R.id.accent_color_flipper);
        // 150 ms fades in both directions for switching between the grid and the picker.
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(150);
        this.flipper.setInAnimation(fadeIn);
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(150);
        this.flipper.setOutAnimation(fadeOut);
        this.colorPicker = inflate.findViewById(R.id.accent_color_picker);
        this.colorPicker.setOnColorChangedListener(this);
        this.recyclerView = inflate.findViewById(R.id.accent_color_recycler);
        this.recyclerView.addItemDecoration(new SpaceItemDecoration(DimenUtil.dpToPx(this.activity, 8.0F)));
        this.colorAdapter = new AccentColorAdapter(layoutInflater, ThemeSkinStore.ACCENT_COLORS);
        this.colorAdapter.setListener(this);
        // Four swatches per row, with 8 dp spacing from the item decoration added above.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this.activity, 4));
        this.recyclerView.setAdapter(this.colorAdapter);
        this.defaultSelect = inflate.findViewById(R.id.accent_color_default_select);
        this.defaultText = inflate.findViewById(R.id.accent_color_default_text);
        this.defaultSelect.setOnClickListener(this);
        this.defaultText.setOnClickListener(this);
        inflate.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        inflate.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        this.previewLayout = inflate.findViewById(R.id.dialog_button_previous);
        this.previewLayout.setOnClickListener(this);
        // The previous button stays hidden until showColorPicker reveals it.
        this.previewLayout.setVisibility(View.GONE);
        // The initial state reflects the skin's current color; the toggle starts selected only if
        // that color is still the original one.
        this.selectedColor = this.theme.getThemeColor();
        boolean isDefault = this.theme.getThemeColor() == this.theme.getOriginalThemeColor();
        this.defaultSelect.setSelected(isDefault);
        this.defaultText.setSelected(isDefault);
        this.colorPicker.setColor(this.selectedColor);
        this.colorAdapter.setSelectedColor(this.theme.getThemeColor());
        return inflate;
    }

    @Override
    public	void onStart() {
        super.onStart();
        updatePickerHeight();
    }

    @Override
    public	void showColorPicker() {
        // Called from the adapter, presumably by its custom-color item, to reveal the free picker.
        this.flipper.setDisplayedChild(1);
        this.previewLayout.setVisibility(View.VISIBLE);
    }
}

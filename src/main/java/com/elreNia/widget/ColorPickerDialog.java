package com.elreNia.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elreNia.R;

/**
 * Colour picker: hue, saturation, value and (when made visible) alpha bars, with the starting
 * colour and the picked colour side by side. The buttons are added by the caller through
 * setButton / setButton2; getColor returns the picked colour.
 */
public class ColorPickerDialog extends AlertDialog {

	// Picked colour as hue 0..360, saturation 0..1, value 0..1, and alpha 0..255.
	private final float[] hsv = new float[3];
	private int alpha;
	private boolean alphaSliderVisible = false;

	private final ColorPanelView newColorPanel;
	private final LinearLayout alphaRow;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		Color.colorToHSV(initialColor, hsv);
		alpha = Color.alpha(initialColor);

		int pad = dp(context, 12);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);

		// Old colour on the left, picked colour on the right.
		LinearLayout panels = new LinearLayout(context);
		panels.setOrientation(LinearLayout.HORIZONTAL);
		ColorPanelView oldColorPanel = new ColorPanelView(context);
		oldColorPanel.setColor(initialColor);
		newColorPanel = new ColorPanelView(context);
		LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(0, dp(context, 40), 1f);
		panelParams.setMargins(0, 0, pad / 2, pad);
		panels.addView(oldColorPanel, panelParams);
		LinearLayout.LayoutParams newPanelParams = new LinearLayout.LayoutParams(0, dp(context, 40), 1f);
		newPanelParams.setMargins(pad / 2, 0, 0, pad);
		panels.addView(newColorPanel, newPanelParams);
		layout.addView(panels);

		addSlider(context, layout, R.string.color_picker_hue, 360, Math.round(hsv[0]), new Setter() {
			public void set(int progress) {
				hsv[0] = progress;
			}
		});
		addSlider(context, layout, R.string.color_picker_saturation, 100, Math.round(hsv[1] * 100), new Setter() {
			public void set(int progress) {
				hsv[1] = progress / 100f;
			}
		});
		addSlider(context, layout, R.string.color_picker_value, 100, Math.round(hsv[2] * 100), new Setter() {
			public void set(int progress) {
				hsv[2] = progress / 100f;
			}
		});
		alphaRow = addSlider(context, layout, R.string.color_picker_alpha, 255, alpha, new Setter() {
			public void set(int progress) {
				alpha = progress;
			}
		});
		alphaRow.setVisibility(View.GONE);

		newColorPanel.setColor(getColor());
		setTitle(R.string.color_picker_title);
		setView(layout);
	}

	/**
	 * Shows or hides the alpha bar. While it is hidden the picked colour is opaque.
	 */
	public void setAlphaSliderVisible(boolean visible) {
		alphaSliderVisible = visible;
		alphaRow.setVisibility(visible ? View.VISIBLE : View.GONE);
		newColorPanel.setColor(getColor());
	}

	public int getColor() {
		return Color.HSVToColor(alphaSliderVisible ? alpha : 255, hsv);
	}

	private interface Setter {
		void set(int progress);
	}

	// A label above a bar; each change of the bar stores its value and repaints the picked colour.
	private LinearLayout addSlider(Context context, LinearLayout parent, int labelId, int max, int progress,
			final Setter setter) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		TextView label = new TextView(context);
		label.setText(labelId);
		row.addView(label);
		SeekBar bar = new SeekBar(context);
		bar.setMax(max);
		// Set before the listener, so the starting colour is kept exactly until a bar moves.
		bar.setProgress(progress);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
				setter.set(value);
				newColorPanel.setColor(getColor());
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		row.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		parent.addView(row);
		return row;
	}

	private static int dp(Context context, float dips) {
		return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}

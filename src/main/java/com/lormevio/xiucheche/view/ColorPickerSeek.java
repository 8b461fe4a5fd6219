/*
 * Builds a preview label above four 0–255 seek bars for alpha, red, green and blue. The bars hold
 * the color: getColor() packs it, setColor() unpacks it, and every progress change repaints the
 * preview.
 */
package com.lormevio.xiucheche.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * 用四个拖动条 (A R G B) 选择颜色，上方显示所选颜色
 */
public class ColorPickerSeek extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    private SeekBar[] seeks = new SeekBar[4];
    private TextView preview;

    public ColorPickerSeek(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 16 dp in pixels, used for the padding and, doubled, for the preview's minimum height.
        int p = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(p, p, p, 0);
        preview = new TextView(context);
        preview.setMinHeight(p * 2);
        addView(preview, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        String[] names = {"A", "R", "G", "B"};
        for (int i = 0; i < 4; i++) {
            LinearLayout row = new LinearLayout(context);
            row.setPadding(0, p / 2, 0, 0);
            TextView label = new TextView(context);
            label.setText(names[i]);
            row.addView(label);
            seeks[i] = new SeekBar(context);
            seeks[i].setMax(255);
            seeks[i].setOnSeekBarChangeListener(this);
            row.addView(seeks[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            addView(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        setColor(0xff000000);
    }

    public void setColor(int argb) {
        for (int i = 0; i < 4; i++) {
            // The shift 24 − i·8 runs from alpha at i = 0 down to blue at i = 3, so 0x80FF0000
            // sets the bars to 128, 255, 0 and 0.
            seeks[i].setProgress((argb >>> (24 - i * 8)) & 0xff);
        }
        // Called directly because setProgress notifies only on a change, so an unchanged color
        // would otherwise not refresh the preview.
        updatePreview();
    }

    public int getColor() {
        int color = 0;
        for (int i = 0; i < 4; i++) {
            // An alpha of 128 or more sets the sign bit, so such colors come out negative, as
            // Android color ints do.
            color |= seeks[i].getProgress() << (24 - i * 8);
        }
        return color;
    }

    private void updatePreview() {
        int color = getColor();
        preview.setBackgroundColor(color);
        // %08X prints the int as eight unsigned hex digits, so opaque black shows "#FF000000".
        preview.setText(String.format("#%08X", color));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updatePreview();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}

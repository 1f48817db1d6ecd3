/* Stand-in for IndicatorSeekBar (not served by any registry here): a SeekBar from min to max, built
   by code, that reports its progress to an OnSeekChangeListener. */
package com.warkiz.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {

    IndicatorSeekBar(Context context) {
        super(context);
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public void setOnSeekChangeListener(final OnSeekChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onSeeking(new SeekParams(IndicatorSeekBar.this, progress, fromUser));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }

    public static class Builder {
        private final Context context;
        private float min = 0, max = 100, progress = 0;
        private int thumbColor, indicatorColor, trackProgressColor;

        Builder(Context context) {
            this.context = context;
        }

        public Builder min(float min) {
            this.min = min;
            return this;
        }

        public Builder max(float max) {
            this.max = max;
            return this;
        }

        public Builder progress(float progress) {
            this.progress = progress;
            return this;
        }

        public Builder thumbColor(int color) {
            this.thumbColor = color;
            return this;
        }

        public Builder indicatorColor(int color) {
            this.indicatorColor = color;
            return this;
        }

        public Builder trackProgressColor(int color) {
            this.trackProgressColor = color;
            return this;
        }

        public IndicatorSeekBar build() {
            IndicatorSeekBar seekBar = new IndicatorSeekBar(context);
            // Min, max and progress are cut to whole numbers here, unlike IndicatorSeekBar, which
            // can hold float progress.
            seekBar.setMax((int) max);
            seekBar.setMin((int) min);
            seekBar.setProgress((int) progress);
            seekBar.setThumbTintList(ColorStateList.valueOf(thumbColor));
            seekBar.setProgressTintList(ColorStateList.valueOf(trackProgressColor));
            seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(indicatorColor));
            return seekBar;
        }
    }
}

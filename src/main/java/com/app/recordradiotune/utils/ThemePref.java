/*
 * Reads the stored theme from the "theme" preferences on each call, so a value saved there shows
 * on the next read.
 */
package com.app.recordradiotune.utils;

import android.content.Context;

/**
 * The chosen theme: Constant.THEME_LIGHT unless another was stored.
 */
public class ThemePref {

    private final Context context;

    public ThemePref(Context context) {
        this.context = context;
    }

    public int getCurrentTheme() {
        return context.getSharedPreferences("theme", Context.MODE_PRIVATE).getInt("current_theme", Constant.THEME_LIGHT);
    }
}

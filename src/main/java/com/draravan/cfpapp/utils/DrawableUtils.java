package com.draravan.cfpapp.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableUtils {

    /**
     * Loads the drawable (vector drawables included) as a mutated copy, so the tint does not reach
     * other users of the same resource. A null tint leaves the drawable's own colours. Returns
     * null when the drawable cannot be loaded.
     */
    @Nullable
    public static Drawable getDrawableWithTint(Context context, @DrawableRes int drawableRes, @Nullable ColorStateList tint) {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableRes);
        if (drawable == null) {
            return null;
        }
        drawable = DrawableCompat.wrap(drawable).mutate();
        if (tint != null) {
            DrawableCompat.setTintList(drawable, tint);
        }
        return drawable;
    }
}

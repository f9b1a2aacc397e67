/*
 * A text view that reads left, top, right and bottom drawables from its own CompatDrawableTextView
 * XML attributes and sets them as compound drawables at their intrinsic sizes.
 */
package com.draravan.cfpapp.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;

import com.draravan.cfpapp.R;

public class CompatDrawableTextView extends AppCompatTextView {
    /**
     * No attributes come with this constructor, so no drawables are set.
     */
    public CompatDrawableTextView(Context context) {
        super(context);
    }

    public CompatDrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public CompatDrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    void initAttrs(Context context, AttributeSet attrs) {
        // Without attributes nothing is read and any existing compound drawables are left
        // untouched.
        if (attrs != null) {
            TypedArray textViewAttrs = context.obtainStyledAttributes(attrs, R.styleable.CompatDrawableTextView);

            Drawable left = null, top = null, right = null, bottom = null;

            // Styleable indices: 1 = left, 2 = right, 0 = bottom, 3 = top
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                left = textViewAttrs.getDrawable(1);
                right = textViewAttrs.getDrawable(2);
                bottom = textViewAttrs.getDrawable(0);
                top = textViewAttrs.getDrawable(3);

            } else {
                // Below Lollipop the resource ids are read instead, with -1 meaning the attribute
                // is absent, and each drawable is loaded through AppCompatResources, which can
                // inflate vector drawables on those versions.
                int leftDrawableResourceId = textViewAttrs.getResourceId(1, -1);
                int rightDrawableResourceId = textViewAttrs.getResourceId(2, -1);
                int bottomDrawableResourceId = textViewAttrs.getResourceId(0, -1);
                int topDrawableResourceId = textViewAttrs.getResourceId(3, -1);

                left = (leftDrawableResourceId != -1) ? AppCompatResources.getDrawable(context, leftDrawableResourceId) : null;
                right = (rightDrawableResourceId != -1) ? AppCompatResources.getDrawable(context, rightDrawableResourceId) : null;
                bottom = (bottomDrawableResourceId != -1) ? AppCompatResources.getDrawable(context, bottomDrawableResourceId) : null;
                top = (topDrawableResourceId != -1) ? AppCompatResources.getDrawable(context, topDrawableResourceId) : null;

            }

            // Any missing side is null, which leaves that side empty.
            this.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);

            // The TypedArray is recycled once all values are read, and it must not be used
            // afterwards.
            textViewAttrs.recycle();

        }
    }
}

/*
 * A selectable card for one role. It inflates role_card_view into itself, shows an optional title
 * taken from XML attributes, and switches between a highlighted look and a plain one. The one- and
 * two-argument constructors chain down to the three-argument one, so init runs on every creation
 * path.
 */
package com.draravan.cfpapp.views.roleSelection;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draravan.cfpapp.R;
import com.draravan.cfpapp.custom.BorderCardView;
import com.draravan.cfpapp.utils.CFPStringUtils;

public class RoleBorderCardView extends BorderCardView {
    private String title;
    private TextView tvTitle;

    public RoleBorderCardView(Context context) {
        this(context, null);
    }

    public RoleBorderCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoleBorderCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(getContext(), R.layout.role_card_view, this);
        // The title comes from the attribute at index 1 of the RoleBorderCardView styleable. The
        // TypedArray is recycled in finally, so it is released even if reading the attribute
        // throws.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoleBorderCardView);
        try {
            title = array.getString(1);
        } finally {
            array.recycle();
        }

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        // A null or empty title leaves tvTitle with whatever text the inflated layout gives it.
        if (!CFPStringUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
    }

    /**
     * Selection changes only the fill colour and border width. The card does not track its own
     * state, so callers must mark the other cards unselected themselves.
     */
    public void setAsSelected() {
        setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.light_cfp_blue));
        setBorderStrokeWidthInPixels(getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin_0_25x));
    }

    public void setAsUnselected() {
        setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        setBorderStrokeWidthInPixels(getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin_0_125x));
    }
}

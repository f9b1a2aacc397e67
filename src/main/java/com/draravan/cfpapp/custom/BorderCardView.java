/*
 * Draws a card with a border ring by painting two rounded rectangles after the normal CardView
 * drawing. The first fills the whole view in the border color, and the second, inset by the stroke
 * width, fills it with the card background color, leaving a ring of border color. All three
 * constructors call init, which reads border color, width and visibility from styled attributes.
 * Setters change these later and invalidate to redraw. Overriding setCardBackgroundColor keeps the
 * inner fill in step with the card background.
 */
package com.draravan.cfpapp.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import com.draravan.cfpapp.R;

/**
 * Class that creates a CardView with an outset border
 */
public class BorderCardView extends CardView {

    private int mBorderColor;
    /**
     * Default of 1 pixel, also passed as the fallback when the width attribute is not set.
     */
    private int mBorderStrokeWidthInPixels = 1;

    /**
     * Reused drawing rectangle, reset in each onDraw pass so drawing allocates nothing; the bounds
     * set in init are overwritten before use.
     */
    private RectF mCardViewBoundsRect;

    private Paint mBorderPaint;
    private Paint mFillPaint;

    private boolean mShowBorder = true;


    public BorderCardView(Context context) {
        super(context);
        init(context, null);
    }

    public BorderCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BorderCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // attrs is null for the one-argument constructor, so the default values below apply.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BorderCardView);

        // Styleable indices: 0 = border color, 1 = border width, 2 = show border
        mBorderStrokeWidthInPixels = typedArray.getDimensionPixelSize(1, mBorderStrokeWidthInPixels);
        mBorderColor = typedArray.getColor(0, Color.BLACK);
        mShowBorder = typedArray.getBoolean(2, true);

        mCardViewBoundsRect = new RectF(getLeft(), getTop(), getRight(), getBottom());

        // Set up the paint with the desired border color
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mBorderPaint.setColor(mBorderColor);

        mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        // Fill starts as the card's current default background color so the inner rectangle
        // matches the card.
        mFillPaint.setColor(getCardBackgroundColor().getDefaultColor());

        // Released after all values have been copied into fields.
        typedArray.recycle();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // When hidden, nothing extra is drawn and the card looks as the superclass renders it.
        if (mShowBorder) {
            // Draw the rounded border
            mCardViewBoundsRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
            canvas.drawRoundRect(mCardViewBoundsRect, getRadius(), getRadius(), mBorderPaint);

            // Draw a rounded rect of the designated background paint color inside this rect
            // Imagine you have a square at 0,0 with edge length 4 and you do set(1,1,3,3): now the square at (1,1) has edge length 2
            mCardViewBoundsRect.set(mBorderStrokeWidthInPixels, mBorderStrokeWidthInPixels, getMeasuredWidth() - mBorderStrokeWidthInPixels, getMeasuredHeight() - mBorderStrokeWidthInPixels);
            // Shrinking the corner radius by the stroke keeps the ring even at the corners; for
            // example, width 100, height 60, stroke 2 and radius 8 give an inner rect from (2,2)
            // to (98,58) with radius 6.
            canvas.drawRoundRect(mCardViewBoundsRect, getRadius() - mBorderStrokeWidthInPixels, getRadius() - mBorderStrokeWidthInPixels, mFillPaint);
        }
    }

    @Override
    public void setCardBackgroundColor(int color) {
        // Updates the fill paint before the superclass call so the next draw uses the new color
        // for the inner rectangle.
        mFillPaint.setColor(ColorStateList.valueOf(color).getDefaultColor());
        super.setCardBackgroundColor(color);
    }


    public void showBorder(boolean showBorder) {
        // Invalidates only when the value actually changes, avoiding needless redraws.
        if (mShowBorder != showBorder) {
            mShowBorder = showBorder;
            invalidate();
        }
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    /**
     * Value is in raw pixels and takes effect on the next draw.
     */
    public void setBorderStrokeWidthInPixels(int strokeDepthInPixels) {
        mBorderStrokeWidthInPixels = strokeDepthInPixels;
        invalidate();
    }
}

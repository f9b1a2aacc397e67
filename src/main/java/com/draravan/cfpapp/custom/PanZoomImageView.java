/*
 * Extends the subsampling pan-and-zoom image view with bitmap overlays drawn over the image and
 * with scripted zoom and pan animations. Overlays are kept in a list, and adding, removing or
 * clearing them calls invalidate so onDraw repaints. onDraw places each overlay using
 * getImageMatrix, which rebuilds the current scale and source-origin offset. The zoom helper can
 * overshoot the target scale and then settle back, starting the second animation from the first
 * one's completion. The class also holds a saved view state for callers and derives a scale factor
 * from the display size and the image's source size.
 */
package com.draravan.cfpapp.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.draravan.cfpapp.R;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;

public class PanZoomImageView extends SubsamplingScaleImageView {

    /**
     * Overlays in drawing order, so later entries are painted over earlier ones; the same overlay
     * can be added more than once.
     */
    private ArrayList<ImageOverlay> overlayList;
    private ImageViewState mSavedImageViewState = null;

    /**
     * Static, so each constructed view overwrites it with the resource value and all instances
     * share the last one read; only the settle-back leg of the bounce animation uses it.
     */
    private static int BOUNCE_SPEED;

    public PanZoomImageView(Context context, AttributeSet attr) {
        super(context, attr);
        BOUNCE_SPEED = context.getResources().getInteger(R.integer.map_zoom_bounce_duration);
        initialize();
    }

    private void initialize() {
        overlayList = new ArrayList<ImageOverlay>();
    }

    public PanZoomImageView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getImageMatrix is only valid once the view is ready, so overlays are not drawn until the
        // image has loaded.
        if (!isReady()) {
            return;
        }

        for (ImageOverlay overlay : overlayList) {
            float[] values;
            float eventTranX, eventTranY, sendToTranX, sendToTranY, overlayTranX, overlayTranY;

            Matrix overlayMatrix = overlay.getTranslationMatrix();
            if (overlay.getIsScalable()) {
                // Scalable overlays follow the image: the overlay's translation matrix
                // is concatenated with the matrix used to draw the image.
                overlayMatrix.postConcat(getImageMatrix());
            }
            else {
                // For non-scalable overlays, they go on top of the bitmap regardless of scale.
                // Only the translation of the image is applied, compensating for the scale
                // at the overlay's x,y co-ords.
                values = new float[9];
                // The image matrix holds only scale at indices 0 and 4 and translation at indices
                // 2 and 5, as built by getImageMatrix.
                getImageMatrix().getValues(values);
                eventTranX = overlay.getX() - (values[0] * overlay.getX());
                eventTranY = overlay.getY() - (values[4] * overlay.getY());
                // The shift is the image translation plus x*(scale-1), so the overlay's x lands
                // where the image draws source x while the bitmap keeps its size. Example: x 100,
                // scale 2, translation -50 gives eventTranX -100 and sendToTranX 50, moving 100 to
                // 150, which is 2*100-50.
                sendToTranX = values[2] - eventTranX;
                sendToTranY = values[5] - eventTranY;
                overlayMatrix.postTranslate(sendToTranX, sendToTranY);
            }

            // A null paint draws the bitmap with default settings.
            canvas.drawBitmap(overlay.getImage(), overlayMatrix, null);
        }
    }

    /**
     * Returns false for null without touching the list; otherwise adds, repaints and returns the
     * list's add result.
     */
    public boolean addOverlay(ImageOverlay overlay) {
        if (overlay != null) {
            boolean success = overlayList.add(overlay);
            invalidate();
            return success;
        }
        return false;
    }

    /**
     * Removes the first matching entry and repaints; returns false for null or when the overlay is
     * not in the list.
     */
    public boolean removeOverlay(ImageOverlay overlay) {
        if (overlay != null) {
            boolean success = overlayList.remove(overlay);
            invalidate();
            return success;
        }
        return false;
    }

    public void clearOverlays() {
        overlayList.clear();
        invalidate();
    }

    /**
     * The source-to-view matrix of the image as drawn now: its scale, then its translation (where
     * source point 0,0 lands in the view). Only valid once isReady().
     */
    public Matrix getImageMatrix() {
        Matrix matrix = new Matrix();
        matrix.setScale(getScale(), getScale());
        // The view position of source 0,0 is exactly the translation after scaling, since view =
        // scale*source + origin.
        PointF origin = sourceToViewCoord(0, 0);
        matrix.postTranslate(origin.x, origin.y);
        return matrix;
    }

    public void animateZoomAndCenterWithBounce(
            final PointF coordinates,
            final float scaleFactor,
            final float bounceDifferential,
            long zoomSpeedInMillis,
            boolean isInterruptible,
            final SubsamplingScaleImageView.OnAnimationEventListener onAnimationEventListener){
        // Bounces only when zooming in. Example: current scale 1, target 2, differential 0.3
        // overshoots to 2.3 and then returns to 2. When the current scale is equal or larger, it
        // animates straight to the target.
        boolean shouldBounce = (getScale() < scaleFactor);

        if(shouldBounce){
            animateScaleAndCenter(scaleFactor + bounceDifferential, coordinates)
                .withDuration(zoomSpeedInMillis)
                .withEasing(EASE_OUT_QUAD)
                .withInterruptible(isInterruptible)
                .withOnAnimationEventListener(new SubsamplingScaleImageView.OnAnimationEventListener(){
                    @Override
                    public void onComplete(){
                        // Posting starts the settle-back animation after the first animation's
                        // completion callback has returned, instead of inside it.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // The settle-back leg cannot be interrupted, has no easing set,
                                // and is the only leg that reports to the caller's listener.
                                animateScaleAndCenter(scaleFactor, coordinates)
                                        .withDuration(BOUNCE_SPEED)
                                        .withInterruptible(false)
                                        .withOnAnimationEventListener(onAnimationEventListener)
                                        .start();
                            }
                        });
                    }

                    // If the overshoot is interrupted, no settle-back runs and the caller's
                    // listener is not called.
                    @Override
                    public void onInterruptedByNewAnim(){}

                    @Override
                    public void onInterruptedByUser(){}
                })
                .start();
        }
        else{
            animateScaleAndCenter(scaleFactor, coordinates)
                    .withDuration(zoomSpeedInMillis)
                    .withEasing(EASE_OUT_QUAD)
                    .withInterruptible(isInterruptible)
                    .withOnAnimationEventListener(onAnimationEventListener)
                    .start();
        }
    }

    public void animatePanOfCenterBy(
            float dx,
            float dy,
            boolean isInterruptible,
            long animationSpeed,
            final SubsamplingScaleImageView.OnAnimationEventListener onAnimationEventListener) {

        // Converts the view point offset by dx,dy from the view center into source coordinates and
        // keeps the current scale, so the content moves by dx,dy view pixels. Integer division
        // halves the width and height, so odd sizes round down.
        PointF endCenter = viewToSourceCoord(new PointF(getWidth() / 2 + dx, getHeight() / 2 + dy));

        animateScaleAndCenter(getScale(), endCenter)
                .withDuration(animationSpeed)
                .withInterruptible(isInterruptible)
                .withOnAnimationEventListener(onAnimationEventListener)
                .start();
    }

    /**
     * Stored only for callers; this class never reads or applies it itself.
     */
    public ImageViewState getSavedImageViewState() {
        return mSavedImageViewState;
    }

    public void setSavedImageViewState(final ImageViewState savedImageViewState) {
        this.mSavedImageViewState = savedImageViewState;
    }

    public float calculateScaleFactor(final float originalScaleFactor) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager =
                (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        float deviceWidth = displayMetrics.widthPixels;
        float deviceHeight = displayMetrics.heightPixels;
        // Uses the full display size, not the view's size, and pairs the shorter device side with
        // the matching source side. Example: portrait 1080x1920 with source width 2160 gives
        // 1080/2160 = 0.5, so an original factor of 2 becomes 1.0.
        if (deviceWidth <= deviceHeight) {
            return (deviceWidth / getSWidth()) * originalScaleFactor;
        }
        else {
            return (deviceHeight / getSHeight()) * originalScaleFactor;
        }
    }
}

package com.draravan.cfpapp.custom;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A bitmap drawn at (x, y), where the anchor picks which point of the bitmap lands on that spot.
 */
public class ImageOverlay {

	private Bitmap image;
	private int x;
	private int y;
	private boolean isScalable;
	private OverlayAnchor anchor;
	/**
	 * Bottom rows of the bitmap left out of getHeight, so bottom and centre anchors ignore the
	 * shadow.
	 */
	private int mShadowHeight;
	
	public enum OverlayAnchor {
		ANCHOR_TOP_LEFT,
		ANCHOR_BOTTOM_LEFT,
		ANCHOR_BOTTOM_RIGHT,
		ANCHOR_TOP_RIGHT,
		ANCHOR_LEFT_CENTER,
		ANCHOR_TOP_CENTER,
		ANCHOR_RIGHT_CENTER,
		ANCHOR_BOTTOM_CENTER,
		ANCHOR_CENTER
	}
	
	public ImageOverlay(Bitmap image, int x, int y, boolean isScalable, OverlayAnchor anchor, int shadowHeight) {
		this.image = image;
		this.x = x;
		this.y = y;
		this.isScalable = isScalable;
		this.anchor = anchor;
		this.mShadowHeight = shadowHeight;
	}
	
	/**
	 * Get the bitmap of this overlay image.
	 * @return The bitmap image
	 */
	public Bitmap getImage() {
		return image;
	}

	/**
	 * Set the bitmap image of this overlay.
	 * @param image The new bitmap image
	 * @return True if the image has been set, false otherwise
	 */
	public boolean setImage(Bitmap image) {
		// A null image is ignored and false is returned; the old bitmap is kept.
		boolean imageSet = false;
		
		if (image != null) {
			this.image = image;
			imageSet = true;
		}
		
		return imageSet;
	}
	
	/**
	 * Get the x coordinate of this overlay, relative to the position on the image
	 * @return x coordinate
	 */
	public int getX() {
		return x;
	}
	
	/**
	 * Set the x coordinate for this overlay, relative to the position on the image
	 * @param x
	 */
	public void setX(int x) {
		this.x = x;
	}
	
	/**
	 * Get the y coordinate of this overlay, relative to the position on the image
	 * @return y coordinate
	 */
	public int getY() {
		return y;
	}
	
	/**
	 * Set the y coordinate for this overlay, relative to the position on the image
	 * @param y
	 */
	public void setY(int y) {
		this.y = y;
	}
	
	/**
	 * Determine whether this overlay is scalable or not
	 * @return True when this overlay is scalable, false otherwise
	 */
	public boolean getIsScalable() {
		return isScalable;
	}
	
	/**
	 * Set whether this overlay is scalable or not
	 * @param isScalable
	 */
	public void setIsScalable(boolean isScalable) {
		this.isScalable = isScalable;
	}
	
	/**
	 * Get the anchor point of this overlay, relative to the image
	 * @return OverlayAnchor of this overlay
	 */
	public OverlayAnchor getAnchor() {
		return anchor;
	}
	
	/**
	 * Set the anchor point for this overlay, relative to the image
	 * @param anchor
	 */
	public void setAnchor(OverlayAnchor anchor) {
		this.anchor = anchor;
	}

	/**
	 * Get the width of the overlay
     *
	 * @return Overlay width
	 */
	public int getWidth() {
		return getImage().getWidth();
	}
	
	/**
	 * Get height of the overlay
	 * @return Overlay height
	 */
	public int getHeight() {
		// For example, a bitmap 100 px tall with a 12 px shadow gives 88.
		return getImage().getHeight() - getShadowHeight();
	}

	public int getShadowHeight() {
		return mShadowHeight;
	}

	public void setShadowHeight(int shadowHeight) {
		mShadowHeight = shadowHeight;
	}
	
	/**
	 * Get the translation matrix for the location of the overlay
	 * @return Matrix translating overlay to desired location
	 */
	public Matrix getTranslationMatrix() {
		// Anchor offsets are post-applied to the (x, y) translation. For example,
		// ANCHOR_BOTTOM_CENTER at (200, 300), width 40, height 50, gives (180, 250).
		float translateX = 0;
		float translateY = 0;
		Matrix m = new Matrix();
		m.setTranslate(x, y);
		
		// anchor must be non-null, since a switch on a null enum throws NullPointerException.
		switch (anchor) {
			case ANCHOR_BOTTOM_LEFT:
				translateY -= getHeight();
				break;
			case ANCHOR_BOTTOM_RIGHT:
				translateX -= getWidth();
				translateY -= getHeight();
				break;
			case ANCHOR_TOP_RIGHT:
				translateX -= getWidth();
				break;
			case ANCHOR_LEFT_CENTER:
				// Integer division: a height of 51 shifts up by 25.
				translateY -= (getHeight() / 2);
				break;
			case ANCHOR_TOP_CENTER:
				translateX -= (getWidth() / 2);
				break;
			case ANCHOR_RIGHT_CENTER:
				translateX -= getWidth();
				translateY -= (getHeight() / 2);
				break;
			case ANCHOR_BOTTOM_CENTER:
				translateX -= (getWidth() / 2.0f);
				translateY -= getHeight();
				break;
			// Falling through into the default case adds nothing further.
			case ANCHOR_CENTER:
				translateX -= (getWidth() / 2.0f);
				translateY -= (getHeight() / 2.0f);
			case ANCHOR_TOP_LEFT:
			default:
				// Anchor is already set to top left by default
		}
		m.postTranslate(translateX, translateY);
		
		return m;
	}
	
}

/*
 * Makes an ImageView zoomable by giving all zoom, scale and touch handling to a PhotoViewAttacher
 * that the constructor creates. The view itself is fixed to the MATRIX scale type, and the
 * attacher drives that matrix. Each image setter calls update() so the attacher recomputes for the
 * new drawable. Detaching from the window calls cleanup(). Most methods also write a debug log
 * line under one tag.
 */
package com.zalneren.chuanyue.huanxin.widget.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zalneren.chuanyue.common.LogHelper;
import com.zalneren.chuanyue.utils.ImageTools;
import com.zalneren.chuanyue.utils.Options;

/**
 * A zoomable ImageView. See {@link PhotoViewAttacher} for most of the details on how the zooming is accomplished
 * 
 */
public class PhotoView extends ImageView implements IPhotoView {

	private final PhotoViewAttacher mAttacher;

	/**
	 * Holds a scale type requested before mAttacher exists. It has no initializer on purpose, so a
	 * value set while the ImageView super constructor runs is not wiped afterward.
	 */
	private ScaleType mPendingScaleType;

	public PhotoView(Context context) {
		this(context, null);
		LogHelper.d("showbigimage", "----PhotoView(Context context)----");
	}

	public PhotoView(Context context, AttributeSet attr) {
		this(context, attr, 0);
		LogHelper.d("showbigimage", "----PhotoView(Context context, AttributeSet attr)----");
	}

	public PhotoView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		// This calls super to skip the overridden setScaleType, which would send the value to the
		// attacher instead of the view.
		super.setScaleType(ScaleType.MATRIX);
		mAttacher = new PhotoViewAttacher(this);

		LogHelper.d("showbigimage", "----PhotoView(Context context, AttributeSet attr, int defStyle)----");
		// This applies any scale type, such as one from XML attributes, that reached setScaleType
		// during super() before the attacher existed.
		if (null != mPendingScaleType) {
			setScaleType(mPendingScaleType);
			mPendingScaleType = null;
		}
	}

	/**
	 * Whether the view can currently be zoomed
	 */
	public boolean canZoom() {
		LogHelper.d("showbigimage", "----canZoom()----");
		return mAttacher.canZoom();
	}

	/**
	 * Gets the Display Rectangle of the currently displayed Drawable. The Rectangle is relative to this View and includes all scaling and translations.
	 * @return - RectF of Displayed Drawable
	 */
	public RectF getDisplayRect() {
		LogHelper.d("showbigimage", "---- getDisplayRect() ----");
		return mAttacher.getDisplayRect();
	}

	public float getMinScale() {
		LogHelper.d("showbigimage", "----getMinScale()----");
		return mAttacher.getMinScale();
	}

	public float getMidScale() {
		LogHelper.d("showbigimage", "----getMidScale()----");
		return mAttacher.getMidScale();
	}

	public float getMaxScale() {
		LogHelper.d("showbigimage", "----getMaxScale()----");
		return mAttacher.getMaxScale();
	}

	public float getScale() {
		LogHelper.d("showbigimage", "----getScale()----");
		return mAttacher.getScale();
	}

	/**
	 * This returns the attacher's logical scale type, not the MATRIX type the ImageView really
	 * uses.
	 */
	public ScaleType getScaleType() {
		LogHelper.d("showbigimage", "----getScaleType()----");
		return mAttacher.getScaleType();
	}

	public void setAllowParentInterceptOnEdge(boolean allowParentIntercept) {
		LogHelper.d("showbigimage", "----setAllowParentInterceptOnEdge(boolean allow)----");
		mAttacher.setAllowParentInterceptOnEdge(allowParentIntercept);
	}

	public void setMinScale(float minScale) {
		LogHelper.d("showbigimage", "----setMinScale(float minScale)----");
		mAttacher.setMinScale(minScale);
	}

	public void setMidScale(float midScale) {
		LogHelper.d("showbigimage", "----setMidScale(float midScale)----");
		mAttacher.setMidScale(midScale);
	}

	public void setMaxScale(float maxScale) {
		LogHelper.d("showbigimage", "----setMaxScale(float maxScale)----");
		mAttacher.setMaxScale(maxScale);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		LogHelper.d("showbigimage", "----setImageDrawable(Drawable drawable)----");
		// Update attacher of changes
		if (null != mAttacher) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		LogHelper.d("showbigimage", "----setImageResource(int resId)----");

		// Update attacher of changes
		if (null != mAttacher) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		LogHelper.d("showbigimage", "----setImageURI(Uri uri)----");
		super.setImageURI(uri);
		// Update attacher of changes
		if (null != mAttacher) {
			mAttacher.update();
		}
	}
	
	/**
	 * This loads the image through ImageTools with the list display options, then tells the
	 * attacher to refresh.
	 */
	public void setImageImageLoader(String data) {
		LogHelper.d("showbigimage", "----setImageURI(Uri uri)----");
		ImageTools.setImageWidthImageloader(data,this, Options.getListOptions());
		// Update attacher of changes
		if (null != mAttacher) {
			mAttacher.update();
		}
	}

	@Override
	public void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangedListener listener) {
		mAttacher.setOnMatrixChangeListener(listener);
	}

	/**
	 * The listener goes to the attacher, which handles touch events, not to the View itself.
	 */
	@Override
	public void setOnLongClickListener(View.OnLongClickListener l) {
		mAttacher.setOnLongClickListener(l);
		LogHelper.d("showbigimage", "----setOnLongClickListener----");
	}
	
	@Override
	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		mAttacher.setOnPhotoTapListener(listener);
		LogHelper.d("showbigimage", "----setOnPhotoTapListener----");
	}

	@Override
	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mAttacher.setOnViewTapListener(listener);
		LogHelper.d("showbigimage", "----setOnViewTapListener----");
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		LogHelper.d("showbigimage", "----setScaleType(ScaleType scaleType)----");
		// Before construction finishes, the type is stored and applied once the attacher is built.
		if (null != mAttacher) {
			mAttacher.setScaleType(scaleType);
		} else {
			mPendingScaleType = scaleType;
		}
	}

	/**
	 * 可选择是否缩放
	 * @param zoomable
	 */
	public void setZoomable(boolean zoomable) {
		// When zoomable is false, the attacher stops scaling the image.
		mAttacher.setZoomable(zoomable);
		LogHelper.d("showbigimage", "----setZoomable(boolean zoomable)----");
	}
	
	/**
	 * 缩放到指定比例和焦点位置
	 * @param scale
	 * @param focalX
	 * @param focalY
	 */
	public void zoomTo(float scale, float focalX, float focalY) {
		// The focal point is given in view coordinates and is passed to the attacher unchanged.
		mAttacher.zoomTo(scale, focalX, focalY);
		LogHelper.d("showbigimage", "----zoomTo(float scale, float focalX, float focalY) ----");
	}

	@Override
	protected void onDetachedFromWindow() {
		 // The attacher is cleaned up before the view finishes detaching, so it stops acting on a
		 // view that is leaving the window.
		 mAttacher.cleanup();
		 LogHelper.d("showbigimage", "----onDetachedFromWindow----");
		 super.onDetachedFromWindow(); 
	}
}

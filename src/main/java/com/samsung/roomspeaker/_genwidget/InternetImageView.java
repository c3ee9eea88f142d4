package com.samsung.roomspeaker._genwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.samsung.roomspeaker.CoverLoader;

/**
 * An ImageView that shows a picture loaded from a URL (through CoverLoader) and tells its image
 * load listener what it loaded.
 */
public class InternetImageView extends ImageView {

	private CoverLoader.CoverLoadListener imageLoadListener;
	private String source;

	private final CoverLoader loader = new CoverLoader(new CoverLoader.CoverLoadListener() {

		@Override
		public void onCoverLoaded(Bitmap bitmap, boolean isDark) {
			if (bitmap != null) {
				setImageBitmap(bitmap);
			}
			if (notifyListener && imageLoadListener != null) {
				imageLoadListener.onCoverLoaded(bitmap, isDark);
			}
		}

		@Override
		public void setCoverSource(String url) {
			source = url;
		}

		@Override
		public String getCoverSource() {
			return source;
		}
	});

	private boolean notifyListener;

	public InternetImageView(Context context) {
		super(context);
	}

	public InternetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InternetImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CoverLoader.CoverLoadListener getImageLoadListener() {
		return imageLoadListener;
	}

	public void setImageLoadListener(CoverLoader.CoverLoadListener listener) {
		imageLoadListener = listener;
	}

	/**
	 * Loads the picture at the URL and shows it once loaded; a picture that could not be loaded
	 * leaves the one shown. With notifyListener the image load listener takes the URL as its cover
	 * source now and hears the loaded picture and whether it is dark (null and false on failure).
	 */
	public void loadImage(String url, boolean notifyListener) {
		this.notifyListener = notifyListener;
		if (notifyListener && imageLoadListener != null) {
			imageLoadListener.setCoverSource(url);
		}
		loader.load(url);
	}
}

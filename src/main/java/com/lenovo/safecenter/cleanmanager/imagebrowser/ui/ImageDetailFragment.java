/*
 * Shows one image full size inside a fragment. newInstance stores the image URI in the arguments,
 * and onCreate reads it back. onCreateView inflates the layout with its image view and progress
 * bar. onActivityCreated starts the Universal Image Loader display, switching between the spinner
 * and the image as loading starts, fails or completes. onDestroy clears the loader's memory cache
 * and the image.
 */
package com.lenovo.safecenter.cleanmanager.imagebrowser.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageFetcher;
import com.lenovo.safecenter.cleanmanager.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailFragment extends Fragment {

	/**
	 * Argument key written by newInstance and read back in onCreate.
	 */
	private static final String IMAGE_DATA_EXTRA = "extra_image_data";
	private String mImageUrl;
	private ImageView mImageView;
	private ImageFetcher mImageFetcher;
	private ProgressBar progress;

	public static ImageDetailFragment newInstance(String imageUrl) {
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		args.putString(IMAGE_DATA_EXTRA, imageUrl);			
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the URI stays null and is passed to displayImage as it is.
		mImageUrl = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.cleanmgr_image_detail_fragment, container, false);
		mImageView = (ImageView) v.findViewById(R.id.cleanmgr_gallery_imageView);
		progress = (ProgressBar) v.findViewById(R.id.cleanmgr_gallery_progress);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Initializes the loader before its singleton is used to display the image.
		Tools.initImageLoader(getActivity());
		ImageLoader loader = ImageLoader.getInstance();
		loader.displayImage(mImageUrl,mImageView,Tools.getOptions(),
        		new SimpleImageLoadingListener(){
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            	progress.setVisibility(View.VISIBLE);
            	// The image is hidden while loading so that only the spinner shows.
            	mImageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                    FailReason failReason) {
            	progress.setVisibility(View.GONE);
            	// On failure, the placeholder drawable replaces the image and the spinner is
            	// removed.
            	mImageView.setImageResource(R.drawable.photo_empty);
            	mImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            	progress.setVisibility(View.GONE);
            	mImageView.setVisibility(View.VISIBLE);
            	// Attaches PhotoView to the image view once the bitmap is in place, enabling zoom
            	// and pan gestures.
            	new PhotoViewAttacher(mImageView).update();
            }
        }, new ImageLoadingProgressListener(){

			// Progress updates are ignored; the spinner is shown and hidden only by the loading
			// listener.
			@Override
			public void onProgressUpdate(String imageUri, View view,
					int current, int total) {				
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mImageView != null) {	
			ImageLoader loader = ImageLoader.getInstance();
			// Clears the loader's whole memory cache, not only this image, then drops the drawable
			// from the view.
			loader.clearMemoryCache();
			mImageView.setImageDrawable(null);						

		}
	}
}

package com.lenovo.safecenter.cleanmanager.imagebrowser.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.zenderen.utils.log.LogUtil;

/**
 * An {@link ImageView} with rounded corners that notifies
 * {@link RecyclingBitmapDrawable}s when they are shown or no longer shown.
 */
public class RoundRecyclingImageView extends ImageView {

    /**
     * The log tag differs from the class name, so filter logs by this tag rather than by the class
     * name.
     */
    private static final String TAG = "RecyclingImageView";
    private final Context mContext;

    public RoundRecyclingImageView(Context context) {
        this(context, null);
    }

    public RoundRecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline spans the view's current width and height with a fixed 40 px corner
                // radius that does not scale with screen density.
                outline.setRoundRect(0, 0, getWidth(), getHeight(), 40);
            }
        });
        // Without clipping, the round outline would only shape shadows and the image would still
        // draw square corners.
        setClipToOutline(true);
    }

    /**
     * When detached from window clear the bitmap.
     */
    @Override
    protected void onDetachedFromWindow() {
    	// Going through setImageDrawable(null) tells the current RecyclingBitmapDrawable it is no
    	// longer displayed before the view detaches.
    	setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // This must be read before super replaces it, because afterwards getDrawable() returns the
        // new drawable.
        final Drawable previousDrawable = getDrawable();
        // Keep hold of previous Drawable
        // Call super to set new Drawable
        super.setImageDrawable(drawable);

        // Notify new Drawable that it is being displayed
        notifyDrawable(drawable, true);

        // Notify old Drawable so it is no longer being displayed
        notifyDrawable(previousDrawable, false);
    }


    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if(mContext!=null){
            Resources resources = mContext.getResources();
            if (resources == null) {
                super.setImageBitmap(bitmap);
                return;
            }
            LogUtil.d(TAG,"call my setImageBitmap "+bitmap);
            // Wrapping the bitmap sends it through setImageDrawable so it gets display
            // notifications. Without a Context or Resources, the plain path is used and nothing is
            // notified.
            setImageDrawable(new RecyclingBitmapDrawable(resources, bitmap));
        }else{
            super.setImageBitmap(bitmap);
        }
    }


    /**
     * Notifies the drawable that it's displayed state has changed.
     */
    private static void notifyDrawable(Drawable drawable, final boolean isDisplayed) {
        // Only RecyclingBitmapDrawable instances are notified, either directly or inside
        // LayerDrawable layers at any depth. Null and other drawables are ignored.
        if (drawable instanceof RecyclingBitmapDrawable) {
            // The drawable is a RecyclingBitmapDrawable, so notify it
            ((RecyclingBitmapDrawable) drawable).setIsDisplayed(isDisplayed);
        } else if (drawable instanceof LayerDrawable) {
            // The drawable is a LayerDrawable, so recurse on each layer
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            for (int i = 0, z = layerDrawable.getNumberOfLayers(); i < z; i++) {
                notifyDrawable(layerDrawable.getDrawable(i), isDisplayed);
            }
        }
    }
}

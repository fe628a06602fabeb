/*
 * Shows a splash bitmap over a host ViewManager, centered and scaled by an image matrix. The
 * matrix first turns the image to landscape and then turns it back when the screen is portrait.
 * The constructor decodes the resource at its pixel size, fills the background with the bitmap's
 * top-left pixel and registers a listener with the host. The matrix is rebuilt from onSizeChanged
 * and from that listener. show and hide attach and detach the view, and release unregisters the
 * listener, detaches the view and recycles the bitmap.
 */
package com.welletec.android.library.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

public class SplashImageView extends ImageView
{
    final ViewManager coverHost;
    /**
     * This is the base region to fit on screen. It starts at 960 by 640, each side is then clamped
     * to the image, and it takes the image's orientation.
     */
    SurfaceSize viewSize;
    SurfaceSize imageSize;
    Runnable layoutListener;

    int viewWidth;
    int viewHeight;

    boolean visible;

    Bitmap bitmap;

    public SplashImageView(Activity activity,ViewManager host,int resID)
    {
        super(activity);

        this.coverHost = host;

        this.setScaleType(ScaleType.MATRIX);

        viewSize = new SurfaceSize();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Together these density options decode the bitmap at its stored pixel size, with no
        // density scaling.
        options.inSampleSize = 1;
        options.inScaled = false;
        options.inDither = false;
        options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        options.inScreenDensity = DisplayMetrics.DENSITY_DEFAULT;
        options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;

        final Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),resID,options);

        // DENSITY_NONE stops the view from rescaling the bitmap for screen density, so only the
        // matrix sets its size.
        bitmap.setDensity(Bitmap.DENSITY_NONE);

        this.setImageBitmap(bitmap);

        // The top-left pixel color fills any area the scaled image leaves uncovered.
        this.setBackgroundColor(bitmap.getPixel(0,0));

        imageSize = new SurfaceSize(options.outWidth, options.outHeight);

        // clamp to image size
        viewSize.max = Math.min(viewSize.max,imageSize.max);
        viewSize.min = Math.min(viewSize.min,imageSize.min);
        viewSize.orientation = imageSize.orientation;

        this.bitmap = bitmap;

        // The host runs this listener on orientation change. It does nothing until onSizeChanged
        // has recorded a nonzero size.
        layoutListener = new Runnable() {
            @Override
            public void run(){
                if (viewWidth > 0 && viewHeight > 0){
                    updateImageMatrix();
                }
            }
        };
        coverHost.configListeners.add(layoutListener);
    }

    private void addToHost(){
        coverHost.addView(this,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void removeFromHost(){
        coverHost.removeView(this);
    }

    private void updateImageMatrix(){

        if (bitmap != null){

            SurfaceSize screen = new SurfaceSize(viewWidth, viewHeight);

            Matrix m = new Matrix();

            // align to center and apply any image rotation
            if ((imageSize.orientation & 1) == 0){
                // A portrait image is moved so its center sits at the origin and is then rotated
                // by -90, so it lies landscape; a landscape image is only centered.
                m.setTranslate(-imageSize.min / 2,-imageSize.max / 2);
                m.postRotate(-90);
            }else{
                m.setTranslate(-imageSize.max / 2,-imageSize.min / 2);
            }

            float  scale;
            // The scale picks the smaller of screen.max/viewSize.max and screen.min/viewSize.min.
            // For a 1920x1080 screen and a 960x640 base, 1920*640 is not less than 1080*960, so
            // the scale is 1080/640 = 1.6875 and the base becomes 1620x1080, which fits inside the
            // screen.
            if (screen.max * viewSize.min < screen.min * viewSize.max){
                // image is taller, so scale to fit viewWidth to base height
                scale = (float)screen.max / viewSize.max;
            }else{
                // image is wider, so scale to fit viewHeight to base width
                scale = (float)screen.min / viewSize.min;
            }

            Matrix n = new Matrix();
            n.setScale(scale,scale);
            // deferred scale
            m.postConcat(n);

            // On a portrait screen the landscape image is rotated back by 90, and the origin moves
            // to the screen center at (min/2, max/2), which is (width/2, height/2).
            if ((screen.orientation & 1) == 0){
                m.postRotate(90);
                n.setTranslate(screen.min/2,screen.max/2);
            }else{
                n.setTranslate(screen.max/2,screen.min/2);
            }
            // deferred center and translate
            m.postConcat(n);

            this.setImageMatrix(m);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The size is stored before the matrix is rebuilt because updateImageMatrix reads the
        // fields.
        if (w != oldw || h != oldh){
            viewWidth = w;
            viewHeight = h;
            updateImageMatrix();
        }
    }

    /**
     * The view is added last as a full-size child, so it draws above the GL view already in the
     * host.
     */
    public void show(){
        addToHost();
        visible = true;
    }

    public void hide(){
        visible = false;
        removeFromHost();
    }

    /**
     * A second call does nothing further, because the listener is cleared, visible is false and
     * the bitmap is null.
     */
    public void release(){
        if (layoutListener != null){
            coverHost.configListeners.remove(layoutListener);
        }
        if (visible){
            hide();
        }
        if (bitmap != null){
            bitmap.recycle();
        }
        bitmap = null;
        layoutListener = null;
    }
}

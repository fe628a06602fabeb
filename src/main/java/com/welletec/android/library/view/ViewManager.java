/*
 * Root frame layout for the activity. It holds the GL game view, a reference-counted splash cover
 * drawn on top, and an optional immersive full-screen mode. Orientation changes run the registered
 * listeners, which is how the splash image recomputes its matrix. addGameView binds a lifecycle
 * controller to the GL view through the activity's event bus, and removeGameView detaches the view
 * so that later adds do nothing. On API 19 and later, immersive flags are reapplied half a second
 * after the system bars reappear, as long as immersive mode is enabled.
 */
package com.welletec.android.library.view;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welletec.android.library.MainActivity;
import com.welletec.fatapptrunk.AppContextHolder;

import java.util.ArrayList;

public class ViewManager extends FrameLayout
{
    /**
     * SplashImageView adds and removes its own entry here. Entries must not be added or removed
     * while onConfigurationChanged iterates the list.
     */
    public ArrayList<Runnable> configListeners = new ArrayList<Runnable>();
    public final MainActivity app;
    /**
     * The last orientation seen, starting from the configuration given to the constructor.
     */
    protected int orientation;
    private GameSurfaceView glView;

    private boolean immersiveMode;

    private Runnable immersiveRunnable;


    public ViewManager(MainActivity activity, Configuration config)
    {
        super(activity);

        orientation = config.orientation;

        this.app = activity;

        coverController = new CoverController();

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // create game view
        glView = new GameSurfaceView(activity);
        // The GL view is added first, so children added later, such as the splash view, draw over
        // it.
        addView(glView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // in API 19 or later, hide system nav when layout changed
            setupImmersive(app.getWindow().getDecorView());
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        Log.i("ViewManager","orientation change "+newConfig.orientation);
        // Configuration changes that keep the same orientation run no listeners.
        if (orientation != newConfig.orientation){
            orientation = newConfig.orientation;
            for (Runnable r : configListeners){
                // run layout-changed listeners
                r.run();
            }
        }
    }

    // register the game view controller for lifecycle events
    public void addGameView(){
        // Each call registers a new controller bound to the current glView; none once it is removed.
        if (glView != null){
            app.eventBus.addListener(new GameViewController(app,glView));
        }
    }

    public void removeGameView(){
        if (glView != null){
            // Once glView is null, addGameView registers nothing.
            removeView(glView);
            glView = null;
        }
    }

    //
    // cover - splash view
    //

    private final CoverController coverController;

    private class CoverController{
        private SplashImageView coverView;

        /**
         * Counts nested show calls. The cover is created when the count goes from 0 to 1 and
         * released when it returns to 0, so show, show, hide keeps it up and a second hide removes
         * it.
         */
        private int showCount;

        public void show(){
            if ((showCount++) == 0){
                Log.i("ViewManager","showCover action");

                // The drawable named splash is looked up at run time. If it is missing, the result
                // is 0 and no cover is created, though the count still rises.
                int resID = app.getResources().getIdentifier("splash", "drawable", app.getPackageName());

                if (resID != 0){
                    coverView = new SplashImageView(app,ViewManager.this,resID);
                    coverView.show();
                }
            }
        }

        public void hide(){
            --showCount;
            if (showCount == 0){
                Log.i("ViewManager","hideCover action");

                if (coverView != null){
                    coverView.release();
                    coverView = null;
                }
            }
        }
    }


    public void showCover(){
        coverController.show();
    }

    public void hideCover(){
        coverController.hide();
    }


    private void scheduleImmersive(final View view){

        // Each call replaces the stored Runnable, but earlier posts are not cancelled and still
        // run.
        immersiveRunnable = new Runnable(){
            @Override
            public void run(){
                // The flag is checked when the Runnable runs, so disabling immersive mode during
                // the 500 ms delay skips the reapply.
                if (immersiveMode){
                    applyImmersive(view);
                }
            }
        };

        AppContextHolder.mainHandler.postDelayed(immersiveRunnable, 500);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setupImmersive(final View view){

        // These are layout flags only: content is laid out as if the bars were hidden, while the
        // bars stay visible until applyImmersive runs.
        view.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        view.setOnSystemUiVisibilityChangeListener(
                new OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // A cleared fullscreen flag means the system bars have come back, so
                        // hiding them is scheduled again.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0){
                            scheduleImmersive(view);
                        }
                    }
                });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void applyImmersive(final View view){
        // confirm view exists in current window
        if (view.isAttachedToWindow()){

            view.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

            // The sticky immersive flag keeps the bars hidden again after a swipe reveals them
            // briefly.
            view.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public void setImmersive(boolean enabled,final View view){

        immersiveMode = enabled;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            if (immersiveMode){
                // Disabling only clears the flag; the bars that are currently hidden are not
                // restored here.
                applyImmersive(view);
            }
        }
    }

    public void reapplyImmersive(View view){
        // restore immersive mode if enabled
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && immersiveMode){
            applyImmersive(view);
        }
    }
}

/*
 * Configures a GLSurfaceView for an OpenGL ES 2.0 game. It asks EGL for configs with at least 4
 * bits per color channel and no alpha, trying depth sizes 24, 16, 8 and then 0, and prefers a
 * config whose actual alpha size is zero. Touch events go to the framework's shared display state.
 * The constructor rejects all touches until the renderer reports a surface, and pauses the view so
 * that rendering starts only when the lifecycle controller resumes it.
 */
package com.welletec.android.library.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.MotionEvent;

import com.welletec.fatappframework.FatAppProcess;
import com.welletec.fatappframework.MotionInput;
import com.welletec.fatappframework.egl.EglConfig;
import com.welletec.fatappframework.egl.PixelFormatUtil;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class GameSurfaceView extends GLSurfaceView 
{
	/**
	 * The same object as FatAppProcess displayState, whose hitTester the constructor and renderer
	 * replace.
	 */
	private final MotionInput inputHandler;

    private class ContextFactory implements GLSurfaceView.EGLContextFactory
    {
		@Override
		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config)
        {
	        // The attribute list requests a client version 2 (OpenGL ES 2.0) context and ends with
	        // EGL_NONE; no context is shared.
	        int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
	        int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
	        return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);
		}

		@Override
		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
        {
            egl.eglDestroyContext(display, context);
		}
    }

    private class ConfigChooser implements EGLConfigChooser
    {
		@Override
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
        {
			// These are attribute/value pairs, so index 9 holds the EGL_DEPTH_SIZE value, which
			// the loop overwrites.
			int[] configAttribs = 
		    {
		        EGL10.EGL_RED_SIZE, 4,
		        EGL10.EGL_GREEN_SIZE, 4,
		        EGL10.EGL_BLUE_SIZE, 4,
		        EGL10.EGL_ALPHA_SIZE, 0,
		        EGL10.EGL_DEPTH_SIZE, 0,
		        EGL10.EGL_STENCIL_SIZE, 0,
		        EGL10.EGL_RENDERABLE_TYPE, 4,
		        EGL10.EGL_NONE
		    };
		    
	        final int[] DESIRED_DEPTH_SIZE_VALUES = {24, 16, 8, 0};
		    // Depth sizes are tried from largest to smallest, and the first pass that yields any
		    // config returns. A device with 24-bit depth therefore gets 24 even if 16 would also
		    // match.
		    for (int depthSize : DESIRED_DEPTH_SIZE_VALUES) {
		        configAttribs[9] = depthSize;

	            // Up to 64 matches are fetched, and numConfigs receives how many were found.
	            EGLConfig[] configs = new EGLConfig[64];
		        int[] numConfigs = { 0 };
		        boolean ok = egl.eglChooseConfig(display, configAttribs,
		                configs, 64, numConfigs);
				if (ok) {
					EGLConfig eglConfig = findBestConfig(egl, display, configAttribs,
							configs, numConfigs[0]);
	                if (eglConfig != null) {
	                    return eglConfig;
	                }
				}
		    }
		    
            // Should not happen. This means that no configs are avail.
			configAttribs[0] = EGL10.EGL_NONE;
	        EGLConfig[] configs = new EGLConfig[1];
		    int[] numConfigs = { 0 };
	        egl.eglChooseConfig(display, configAttribs, configs, 1, numConfigs);
		    final String msg;
            if (numConfigs[0] > 0){
                msg = "No appropriate EGL configuration. 1st offered EGL configuration: "+new EglConfig(egl,display,configs[0]).toString();
            }else{
                msg = "No appropriate EGL configuration.";
            }
            throw new RuntimeException(msg);
		}

		/**
		 * If the request asked for zero alpha, this returns the first config whose real alpha size
		 * is zero. Otherwise it falls back to the first config returned, and it returns null only
		 * when the count is zero.
		 */
		private EGLConfig findBestConfig(EGL10 egl, EGLDisplay display,
				int[] configAttribs, EGLConfig[] configs, int configCount)
        {
            // This caps a reported count that is larger than the 64-slot array.
            configCount = Math.min(configCount, configs.length);
    
            EglConfig requested = EglConfig.fromAttribs(configAttribs);
            if (requested.alphaSize == 0){
                for (int i = 0; i < configCount; i++) {
                    EglConfig config = new EglConfig(egl, display, configs[i]);
                    if (config.alphaSize == 0) {
                        return configs[i];
                    }
                }
            }
            if (configCount > 0) {
                return configs[0];
            }else{
                return null;
            }
		}
    }


	public GameSurfaceView(Context context)
	{
		super(context);

		// Touch events are forwarded to this object in onTouchEvent.
		inputHandler = FatAppProcess.getInstance().displayState;
        
		// nothing allowed initially
        FatAppProcess.getInstance().displayState.hitTester = new MotionInput.HitTester() {
			@Override
			public boolean contains(float x, float y) {
				return false;
			}
		};

		ConfigChooser configChooser = new ConfigChooser();
		// The surface holder's pixel format is derived from the chooser before the chooser is
		// registered with GLSurfaceView.
		int pixelFmt = PixelFormatUtil.fromConfigChooser(configChooser);
		this.getHolder().setFormat(pixelFmt);
        setEGLConfigChooser(configChooser);
        
    	// Context Factory
    	setEGLContextFactory(new ContextFactory());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
    		// On API 11 and later this asks GLSurfaceView to keep the EGL context across pause, so
    		// GL state can survive onPause.
    		setPreserveEGLContextOnPause(true);
        }

    	// setRenderer comes after setEGLConfigChooser and setEGLContextFactory because
    	// GLSurfaceView accepts those setters only before a renderer is set.
    	setRenderer(new GameRenderer());

        
    	// Pausing right away keeps the render thread idle until GameViewController.updateState
    	// calls onResume, once the activity is resumed and focused.
    	onPause();
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Whether the event is consumed is decided entirely by displayState.
		return inputHandler.onTouchEvent(event);
	}
}

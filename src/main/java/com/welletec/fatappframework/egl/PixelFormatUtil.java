/*
 * Maps an EGL config's channel sizes onto an Android PixelFormat, so the surface can get a format
 * that matches the config the GL view will use.
 */
package com.welletec.fatappframework.egl;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks the surface pixel format that matches the EGL config a chooser picks.
 */
public class PixelFormatUtil {

	/**
	 * Asks the chooser for a config on the default display and returns the PixelFormat with the
	 * same colour and alpha sizes: RGBA_8888 with alpha, RGBX_8888 for 8-bit colour, else RGB_565.
	 */
	public static int fromConfigChooser(GLSurfaceView.EGLConfigChooser chooser) {
		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		// The display must be initialised before a config can be chosen on it; the two-element
		// array receives the EGL version and is then dropped.
		egl.eglInitialize(display, new int[2]);
		EGLConfig config = chooser.chooseConfig(egl, display);
		EglConfig sizes = new EglConfig(egl, display, config);

		// Alpha is tested first, so any config with alpha gives RGBA_8888; for example 8/8/8/0
		// gives RGBX_8888, and 5/6/5/0 falls through to RGB_565.
		if (sizes.alphaSize > 0) {
			return PixelFormat.RGBA_8888;
		}
		if (sizes.redSize == 8 && sizes.greenSize == 8 && sizes.blueSize == 8) {
			return PixelFormat.RGBX_8888;
		}
		return PixelFormat.RGB_565;
	}
}

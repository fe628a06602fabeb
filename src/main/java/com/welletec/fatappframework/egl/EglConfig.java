/*
 * Holds the color, depth and stencil bit sizes and the GLES client version of an EGL config. An
 * instance is built from given values, read from a display's config, or parsed from an attribute
 * list. In each case the client version is 2 when the renderable-type mask has the ES2 bit, and 1
 * otherwise.
 */
package com.welletec.fatappframework.egl;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class EglConfig {

	public final int redSize;
	public final int greenSize;
	public final int blueSize;
	public final int alphaSize;
	public final int depthSize;
	public final int stencilSize;
	public final int clientVersion;


	public EglConfig(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize, int clientVersion) {
		this.redSize = redSize;
		this.greenSize = greenSize;
		this.blueSize = blueSize;
		this.alphaSize = alphaSize;
		this.depthSize = depthSize;
		this.stencilSize = stencilSize;
		this.clientVersion = clientVersion;
	}

	/**
	 * Reads the attributes of the given config from the display.
	 */
	public EglConfig(EGL10 egl, EGLDisplay display, EGLConfig config) {
		// Single-element arrays receive each eglGetConfigAttrib result; the return values are not
		// checked, so a field keeps its preset 0 if a call leaves its array untouched.
		int[] r = new int[] { 0 };
		int[] g = new int[] { 0 };
		int[] b = new int[] { 0 };
		int[] a = new int[] { 0 };
		int[] d = new int[] { 0 };
		int[] s = new int[] { 0 };
		int[] cv = new int[] { 0 };

		egl.eglGetConfigAttrib(display, config, EGL10.EGL_RED_SIZE, r);
		egl.eglGetConfigAttrib(display, config, EGL10.EGL_GREEN_SIZE, g);
		egl.eglGetConfigAttrib(display, config, EGL10.EGL_BLUE_SIZE, b);
		egl.eglGetConfigAttrib(display, config, EGL10.EGL_ALPHA_SIZE, a);
		egl.eglGetConfigAttrib(display, config, EGL10.EGL_DEPTH_SIZE, d);
		egl.eglGetConfigAttrib(display, config, EGL10.EGL_STENCIL_SIZE, s);
		egl.eglGetConfigAttrib(display, config, EGL10.EGL_RENDERABLE_TYPE, cv);

		redSize = r[0];
		greenSize = g[0];
		blueSize = b[0];
		alphaSize = a[0];
		depthSize = d[0];
		stencilSize = s[0];
		// A mask without the ES2 bit, including 0, gives client version 1.
		if ((cv[0] & EGL14.EGL_OPENGL_ES2_BIT) != 0) {
			clientVersion = 2;
		} else {
			clientVersion = 1;
		}
	}

	/**
	 * Return an EglConfig built from the attributes in the given array. The
	 * attributes must be given in (attrName, attrValue) pairs terminated by
	 * EGL10.EGL_NONE in the normal way, though other attribute values are
	 * ignored.
	 */
	public static EglConfig fromAttribs(int[] attribs) {
		int r = 0;
		int g = 0;
		int b = 0;
		int a = 0;
		int d = 0;
		int s = 0;
		// Starts at 1, so a list without EGL_RENDERABLE_TYPE gives client version 1.
		int cv = 1;

		// Reads (name, value) pairs and skips unknown names; for example, {EGL_RED_SIZE, 8,
		// EGL_DEPTH_SIZE, 16, EGL_NONE} gives r = 8, d = 16 and cv = 1. An array whose last
		// element is a known name with no value and no EGL_NONE would read past the end.
		for (int i = 0; i < attribs.length; i += 2) {
			switch (attribs[i]) {
			case EGL10.EGL_RED_SIZE:
				r = attribs[i + 1];
				break;
			case EGL10.EGL_GREEN_SIZE:
				g = attribs[i + 1];
				break;
			case EGL10.EGL_BLUE_SIZE:
				b = attribs[i + 1];
				break;
			case EGL10.EGL_ALPHA_SIZE:
				a = attribs[i + 1];
				break;
			case EGL10.EGL_DEPTH_SIZE:
				d = attribs[i + 1];
				break;
			case EGL10.EGL_STENCIL_SIZE:
				s = attribs[i + 1];
				break;
			case EGL10.EGL_RENDERABLE_TYPE:
				if ((attribs[i + 1] & EGL14.EGL_OPENGL_ES2_BIT) != 0) {
					cv = 2;
				}
				break;
			case EGL10.EGL_NONE:
				// Setting i to the length ends the loop after the i += 2 step, so values after
				// EGL_NONE are never read.
				i = attribs.length;
				break;
			}
		}

		return new EglConfig(r, g, b, a, d, s, cv);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "{ R " + redSize + " G " + greenSize + " B " + blueSize + " A " + alphaSize + " D " + depthSize + " S " + stencilSize + " CLIENT " + clientVersion + "}";
	}

} // class EglConfig

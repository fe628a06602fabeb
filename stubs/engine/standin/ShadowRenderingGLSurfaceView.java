package standin;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Device stand-in for GLSurfaceView: between onResume and onPause the real renderer runs on a
 * thread of its own. The config chooser and context factory run once, then onSurfaceCreated,
 * onSurfaceChanged (on every resume) and onDrawFrame repeatedly. There is no GPU: the GL handed
 * to the renderer is null.
 */
@Implements(GLSurfaceView.class)
public class ShadowRenderingGLSurfaceView extends ShadowSurfaceView {
    /** Surface size used while the view has not been laid out. */
    public static int defaultWidth = 800;
    public static int defaultHeight = 480;
    private static final long FRAME_MILLIS = 16;

    @RealObject
    private GLSurfaceView view;
    private GLSurfaceView.Renderer renderer;
    private GLSurfaceView.EGLConfigChooser chooser;
    private GLSurfaceView.EGLContextFactory factory;
    private EGLContext context;
    private Thread thread;
    private volatile boolean running;

    /**
     * Only stores the renderer, and a second call replaces it; the real setRenderer throws
     * IllegalStateException on a second call and starts its GL thread at once.
     */
    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    @Implementation
    protected void setEGLConfigChooser(GLSurfaceView.EGLConfigChooser configChooser) {
        this.chooser = configChooser;
    }

    @Implementation
    protected void setEGLContextFactory(GLSurfaceView.EGLContextFactory contextFactory) {
        this.factory = contextFactory;
    }

    @Implementation
    protected void onResume() {
        if (renderer == null || thread != null) {
            return;
        }
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                render();
            }
        }, "GLThread stand-in");
        thread.start();
    }

    @Implementation
    protected void onPause() {
        Thread t = thread;
        if (t == null) {
            return;
        }
        running = false;
        thread = null;
        if (t != Thread.currentThread()) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        // Runs the event at once on the caller's thread, unlike GLSurfaceView, which queues it for
        // the GL thread.
        r.run();
    }

    /**
     * Does nothing; unlike GLSurfaceView, no extra frame is asked for.
     */
    @Implementation
    protected void requestRender() {
    }

    public boolean isRendering() {
        return thread != null;
    }

    private void render() {
        if (context == null) {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            egl.eglInitialize(display, new int[2]);
            EGLConfig config = chooser == null ? null : chooser.chooseConfig(egl, display);
            context = factory == null ? null : factory.createContext(egl, display, config);
            renderer.onSurfaceCreated(null, config);
        }
        int w = view.getWidth() > 0 ? view.getWidth() : defaultWidth;
        int h = view.getHeight() > 0 ? view.getHeight() : defaultHeight;
        renderer.onSurfaceChanged(null, w, h);
        while (running) {
            renderer.onDrawFrame(null);
            try {
                Thread.sleep(FRAME_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}

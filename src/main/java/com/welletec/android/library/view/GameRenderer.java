/*
 * Runs each GL frame and reports surface events to Gateway. On a surface change it installs a hit
 * tester that accepts touches only inside a band of the new height, then forwards the size. Each
 * draw first dispatches queued pointer events and pending tasks, then renders through Gateway. If
 * Gateway reports a rendered frame while FatApp.state.frameRendered is clear, it sets the flag and
 * requests one idle update. A frame update is requested after every draw.
 */
package com.welletec.android.library.view;

import android.opengl.GLSurfaceView;

import com.welletec.android.library.FatApp;
import com.welletec.android.library.Gateway;
import com.welletec.fatappframework.FatAppProcess;
import com.welletec.fatappframework.MotionInput;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GameRenderer implements GLSurfaceView.Renderer
{
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        // The limit is captured per surface change, so the tester always reflects the latest
        // height.
        final float limit = height - 2.f;
        FatAppProcess.getInstance().displayState.hitTester = new MotionInput.HitTester() {
            @Override
            public boolean contains(float x, float y) {
                // With height 100, limit is 98, so y from 2 up to just under 97 is accepted; x is
                // never checked.
                return (2 <= y) && (1 + y < limit);
            }
        };

        Gateway.onRenderSurfaceChanged(width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        Gateway.onRenderSurfaceCreated();
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        // run any pending pointer events
        FatAppProcess.getInstance().displayState.dispatchPending();

        // run any pending tasks
        FatApp.runPendingTasks();

        if (Gateway.onRenderDrawFrame())
        {

            // Only the first successful render after the flag is cleared triggers the idle update
            // that lets the lifecycle controller start its loop.
            if (!FatApp.state.frameRendered)
            {
                FatApp.state.frameRendered = true;
                FatApp.mainThread.requestIdleUpdate();
            }
        }

        FatApp.mainThread.requestFrameUpdate();
    }
}

package com.welletec.android.trunk.lifecycle;

import android.os.Bundle;

import com.welletec.android.trunk.NativeUse;
import com.welletec.android.trunk.Trunk;

public class SimpleNativeLifecycleActor extends LifecycleActor {
    private final long nativeHandle;

    @NativeUse
    private SimpleNativeLifecycleActor(long handle) {
        nativeHandle = handle;
    }

    /**
     * Called from native code to start receiving callbacks; b() must run before the native handle
     * is freed, since every callback passes it back.
     */
    @NativeUse
    private void a() {
        Trunk.lifecycleDispatcher.addActor(this);
    }

    @NativeUse
    private void b() {
        Trunk.lifecycleDispatcher.removeActor(this);
    }

    @Override
    public void onCreate(Bundle saved) {
        // Native code interprets these stage numbers, so they must not be renumbered.
        a(nativeHandle, 0);
    }

    @Override
    public void onStart() {
        a(nativeHandle, 1);
    }

    @Override
    public void onResume() {
        a(nativeHandle, 2);
    }

    @Override
    public void onPause() {
        a(nativeHandle, 3);
    }

    @Override
    public void onStop() {
        a(nativeHandle, 4);
    }

    @Override
    public void onDestroy() {
        a(nativeHandle, 5);
    }

    // Forwards a lifecycle stage (0 = create ... 5 = destroy) to the native actor.
    private static native void a(long handle, int stage);
}

/*
 * Relays app lifecycle callbacks to a native object: after a registers this adapter on the shared
 * lifecycle, each callback sends the stored handle and its stage code to the static native a,
 * until b unregisters it.
 */
package com.welletec.android.trunk.lifecycle;

import android.os.Bundle;

import android.support.annotation.Keep;

import com.welletec.fatapptrunk.AppContextHolder;
import com.welletec.fatapptrunk.lifecycle.LifecycleAdapter;

public class SimpleNativeLifecycleActor extends LifecycleAdapter {
    /**
     * Set once at construction and sent unchanged with every stage, so one instance always
     * addresses the same native object.
     */
    private final long nativeHandle;

    @Keep
    private SimpleNativeLifecycleActor(long handle) {
        nativeHandle = handle;
    }

    @Keep
    private void a() {
        AppContextHolder.lifecycle.addListener(this);
    }

    @Keep
    private void b() {
        AppContextHolder.lifecycle.removeListener(this);
    }

    @Override
    public void onCreate(Bundle saved) {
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

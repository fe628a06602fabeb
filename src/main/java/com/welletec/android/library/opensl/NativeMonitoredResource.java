/*
 * Connects a native audio object, known by a long handle, to the ManagedPlayback framework. Native
 * code builds it through newResource, which maps activate and deactivate to native ready and
 * not-ready calls and, when monitorCtl is set, to an optional per-frame update task. The
 * constructor creates one SlotResource per slot and registers with FatApp.audio; destroy
 * unregisters it. Slot states change through atomic sets and compare-and-sets: obtainSlot claims a
 * free slot, returnSlot marks it returned, recoveredSlot frees it, and checkAlive and tryUnload
 * grab or drop its native data.
 */
package com.welletec.android.library.opensl;

import android.support.annotation.Keep;

import com.welletec.android.library.FatApp;
import com.welletec.android.library.audiostub.ManagedPlayback;
import com.welletec.android.library.audiostub.PlaybackItem;
import com.welletec.android.library.audiostub.PlaybackListener;
import com.welletec.android.library.audiostub.RetentionTarget;

public class NativeMonitoredResource extends ManagedPlayback {

	/**
	 * Native handle passed to every native call in this class.
	 */
	public final long handle;

	@Keep
	private NativeMonitoredResource(long h, PlaybackListener cb, int slotCount) {
		super(cb, slotCount);

		handle = h;

		for (int i = 0; i < slotCount; i++) {
			// Every target is filled here, so obtainSlot can cast monitor.targets entries to
			// SlotResource.
			monitor.targets[i] = new SlotResource(i);
		}
		FatApp.audio.register(this);

	}

	@Keep
	private void destroy() {
		FatApp.audio.unregister(this);
	}

	// Slot states: 0 = dropped, 32 = free, 48 = in use, 64 = returned.
	private class SlotResource extends RetentionTarget {

		public final int slotIndex;

		public SlotResource(int slotIndex) {
			this.slotIndex = slotIndex;
		}

		@Override
		public boolean checkAlive() {
			boolean loaded = false;
			// A successful native grab makes the slot free (32) for obtainSlot; a failed grab
			// marks it dropped (0).
			if (nativeGrab(handle, slotIndex)) {
				state.set(32);
				loaded = true;
			} else {
				state.set(0);
			}

			return loaded;
		}

		@Override
		public boolean tryUnload() {
			nativeDrop(handle, slotIndex);
			state.set(0);
			return true;
		}
	}

	@Override
	public void onRelease() {
		// Releases the native object before the superclass cleanup runs.
		nativeRelease(handle);
		super.onRelease();
	}

	@Keep
	private static Object newResource(final long handle, int slotCount, boolean monitorCtl) {

		// One Runnable instance is created, so removeFrameTask gets the same object that addFrameTask
		// registered.
		final Runnable updateTask = monitorCtl ?
				new Runnable() {
					@Override
					public void run() {
						nativeUpdateTask(handle);
					}
				}
				: null;

		final PlaybackListener cb = new PlaybackListener() {
			@Override
			public void onActivate(PlaybackItem item) {
				nativeReady(handle);
				if (monitorCtl) {
					FatApp.mainThread.addFrameTask(updateTask);
				}
			}

			@Override
			public void onDeactivate(PlaybackItem item) {
				if (monitorCtl) {
					FatApp.mainThread.removeFrameTask(updateTask);
				}
				nativeNotReady(handle);
			}
		};

		return new NativeMonitoredResource(handle, cb, slotCount);
	}

	@Keep
	private int obtainSlot() {
		for (RetentionTarget r : monitor.targets) {
			SlotResource sr = (SlotResource) r;
			// The compare-and-set claims a slot atomically, so two callers never receive the same
			// free slot; the method returns -1 when no slot is free (32).
			if (sr.state.compareAndSet(32, 48)) {
				return sr.slotIndex;
			}
		}
		return -1;
	}


	@Keep
	private void returnSlot(int slot) {
		// Only a slot in use (48) can move to returned; any other state fails the assert when
		// assertions are enabled.
		boolean success = monitor.targets[slot].state.compareAndSet(48, 64);
		assert success;
	}

	@Keep
	private void recoveredSlot(int slot) {
		// Sets the slot back to free (32) unconditionally, whatever its current state.
		monitor.targets[slot].state.set(32);
	}

	private static native void nativeRelease(long h);

	private static native void nativeReady(long h);

	private static native void nativeNotReady(long h);

	private static native void nativeUpdateTask(long h);

	private static native boolean nativeGrab(long h, int slot);

	private static native void nativeDrop(long h, int slot);
}

/*
 * Turns touch events and accelerometer readings into calls on a Listener. onTouchEvent keeps a map
 * of PointerState objects, keyed by pointer id, and reports each pointer's begin, move and end as
 * it happens. onSensorChanged stores only the latest accelerometer sample, under lock, in
 * screen-relative axes. dispatchPending later delivers that sample, and any pending event number,
 * on the caller's thread. Until setEnabled(true) has run, only pointer id 0 may begin; the other
 * pointers are tracked without being reported.
 */
package com.welletec.fatappframework;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;

import com.welletec.fatapptrunk.AppContextHolder;

public class MotionInput implements SensorEventListener {

	public interface Listener {
		public void onBatchStart();
		public void onPointer(double time, int pointerIndex, int action, float x, float y, float downx, float downy);
		public void onAcceleration(float x, float y, float z);
		public void onPendingEvent(int eventNumber);
	}

	public interface CoordinateMapper {
		public float mapX(float x);
		public float mapY(float y);
	}

	public interface HitTester {
		public boolean contains(float x, float y);
	}

	/**
	 * Per-pointer snapshot. x/y and downX/downY are mapped coordinates, and time is in seconds on
	 * the uptime clock. A pointer is reported only while active is true.
	 */
	private class PointerState {
		float x;
		float y;
		float downX;
		float downY;
		double time;
		boolean active;
		void copyFrom(PointerState src) {
			x = src.x;
			y = src.y;
			downX = src.downX;
			downY = src.downY;
			time = src.time;
			active = src.active;
		}
		/**
		 * getEventTime is in uptime milliseconds, so dividing by 1000.0 gives the same time base
		 * that setEnabled gets from SystemClock.uptimeMillis.
		 */
		void readEvent(MotionEvent event, int ptrIndex) {
			x = event.getX(ptrIndex);
			y = event.getY(ptrIndex);
			time = event.getEventTime() / 1000.0;

			if (coordinateMapper != null) {
				x = coordinateMapper.mapX(x);
				y = coordinateMapper.mapY(y);
			}
		}
		/**
		 * If the pointer id is no longer in this event, the previous position and time are kept.
		 */
		void readPointer(MotionEvent event, int ptrId) {
			int ptrIndex = event.findPointerIndex(ptrId);

			if (ptrIndex != -1) {
				readEvent(event, ptrIndex);
			}
		}
		/**
		 * Callers run this before readEvent on moves and pointer-up, so downX/downY hold the
		 * previous position rather than the first touch. Only ACTION_DOWN and ACTION_POINTER_DOWN
		 * call it after reading, which makes the origin the touch point.
		 */
		void saveOrigin() {
			downX = x;
			downY = y;
		}

	}

	private class Acceleration {
		private float accelX;
		private float accelY;
		private float accelZ;
	}

	/**
	 * Guards acceleration only. The sensor callback writes it and takeAcceleration clears it,
	 * possibly from different threads.
	 */
	private final Object lock = new Object();
	private boolean enabled = false;
	/**
	 * Null means no new sample has arrived since the last takeAcceleration.
	 */
	private Acceleration acceleration = null;
	private SparseArray<PointerState> pointers = new SparseArray<PointerState>(8);
	/**
	 * Spare state that is swapped with the stored one on each move, so moves never allocate.
	 */
	private PointerState scratchPointer = new PointerState();
	/**
	 * Read without a null check in onSensorChanged, so it must be assigned before accelerometer
	 * events arrive.
	 */
	public Display display;
	public CoordinateMapper coordinateMapper = null;
	public HitTester hitTester = null;
	public Listener listener = null;

	/**
	 * -1 means nothing is pending. Any value of 0 or more is passed to onPendingEvent once, then
	 * reset.
	 */
	int pendingEvent = -1;
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent e) {
		float[] v;

		if (e.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			int orientation = display.getRotation();

			synchronized (lock) {
				if (acceleration == null) {
					acceleration = new Acceleration();
				}

				v = e.values;

				// Rotates the device x/y axes into screen axes. For example, with ROTATION_90 the
				// device's y becomes screen x, negated.
				switch (orientation) {
				case Surface.ROTATION_90: // left
					acceleration.accelX = -v[1];
					acceleration.accelY = v[0];
					break;
				case Surface.ROTATION_180: // upside down
					acceleration.accelX = -v[0];
					acceleration.accelY = -v[1];
					break;
				case Surface.ROTATION_270: // right
					acceleration.accelX = v[1];
					acceleration.accelY = -v[0];
					break;
				default: // portrait
					acceleration.accelX = v[0];
					acceleration.accelY = v[1];
					break;
				}

				// Negating and dividing by standard gravity turns the values into g units. A
				// device upright in portrait reads about v = (0, 9.81, 0), which gives accelY ≈
				// -1.
				acceleration.accelX = -acceleration.accelX / SensorManager.GRAVITY_EARTH;
				acceleration.accelY = -acceleration.accelY / SensorManager.GRAVITY_EARTH;
				acceleration.accelZ = -v[2] / SensorManager.GRAVITY_EARTH;
			}
		}
	}

	private Acceleration takeAcceleration() {
		Acceleration a;

		synchronized (lock) {
			a = acceleration;
			acceleration = null;
		}

		return a;
	}

	/**
	 * Hit-tests the raw event coordinates, not the values produced by coordinateMapper.
	 */
	private boolean isAccepted(MotionEvent event, int ptrIndex) {
		boolean accepted;

		if (hitTester == null) {
			accepted = true;
		} else {
			float x = event.getX(ptrIndex);
			float y = event.getY(ptrIndex);
			accepted = hitTester.contains(x, y);
		}

		return accepted;
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean beganBatch = false;

		/*
		 * Step 1) Until the top-level enable flag is set, discard all
		 * but the first touch. Also discard any touches that are outside
		 * the accepted region, if a hit tester has been set.
		 *
		 * Use beganBatch to mark if we have started to dispatch events
		 * for this notification.
		 */

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			{
				int ptrIndex;

				if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
					ptrIndex = event.getActionIndex();
				} else {
					ptrIndex = 0;
				}

				int ptrId = event.getPointerId(ptrIndex);
				// The pointer is stored even when it is not accepted, with active left false.
				// Later moves then still update its position, but nothing is reported for it.
				PointerState pointer = new PointerState();
				pointer.readEvent(event, ptrIndex);
				pointer.saveOrigin();

				if (ptrId == 0 || enabled) {
					if (isAccepted(event, ptrIndex)) {
						if (listener != null) {
							listener.onBatchStart();
						}
						pointer.active = true;
						dispatchPointer(ptrId, MOTION_PHASE_BEGAN, pointer);
					}
				}

				// A pointer that was not accepted is stored with active left false.
				pointers.put(ptrId, pointer);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Ends every active pointer, including ones not named in this event, then forgets all
			// of them so the next gesture starts empty.
			for (int i = 0, n = pointers.size(); i < n; ++i) {
				int ptrId = pointers.keyAt(i);
				PointerState pointer = pointers.valueAt(i);
				if (pointer.active) {
					if (!beganBatch) {
						if (listener != null) {
							listener.onBatchStart();
						}
						beganBatch = true;
					}
					pointer.readPointer(event, ptrId);
					dispatchPointer(ptrId, MOTION_PHASE_ENDED, pointer);
				}
			}
			pointers.clear();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			{
				int ptrIndex = event.getActionIndex();
				int ptrId = event.getPointerId(ptrIndex);
				// Null when a pointer-down arrived before this object saw the gesture. Such an up
				// is ignored.
				PointerState pointer = pointers.get(ptrId);
				if (pointer != null) {
					if (pointer.active) {
						if (listener != null) {
							listener.onBatchStart();
						}
						// Saving first leaves the last move position in downX/downY and the lift
						// position in x/y.
						pointer.saveOrigin();
						pointer.readEvent(event, ptrIndex);
						dispatchPointer(ptrId, MOTION_PHASE_ENDED, pointer);
					}
					pointers.remove(ptrId);
				}
			}
			break;
		}

		/*
		 * Step 2) Update the position and save origin position for each
		 * pointer that has moved, and issue a MOTION_PHASE_MOVED for
		 * each active pointer that has actually moved.
		 */

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_POINTER_DOWN:
		// Pointer down and up events can also carry new positions for the other fingers, so they
		// are scanned for moves too. The pointer that has just gone down has an unchanged time,
		// and the one lifted is already removed, so neither is reported twice.
		case MotionEvent.ACTION_POINTER_UP:
			for (int i = 0, n = pointers.size(); i < n; ++i) {
				int ptrId = pointers.keyAt(i);
				int ptrIndex = event.findPointerIndex(ptrId);
				if (ptrIndex != -1) {
					PointerState pointer = pointers.valueAt(i);
					if (pointer.active) {
						scratchPointer.copyFrom(pointer);
						scratchPointer.saveOrigin();
						scratchPointer.readEvent(event, ptrIndex);
						// A move is reported only when both the timestamp and the position
						// changed. A repeat of the same sample, or a new sample at the same spot,
						// is skipped.
						if (scratchPointer.time != pointer.time && (scratchPointer.x != pointer.x || scratchPointer.y != pointer.y)) {
							// The new state goes into the map and the old object becomes the next
							// scratch, so dispatched state is never overwritten by the next read.
							PointerState tmp = scratchPointer;
							scratchPointer = pointer;
							pointers.setValueAt(i, tmp);
							if (!beganBatch) {
								if (listener != null) {
									listener.onBatchStart();
								}
								beganBatch = true;
							}
							dispatchPointer(ptrId, MOTION_PHASE_MOVED, tmp);
						}
					} else {
						pointer.saveOrigin();
						pointer.readEvent(event, ptrIndex);
					}
				}
			}
			break;
		}

		return true;
	}

	/**
	 * These are the numbers passed to Listener.onPointer as its action argument.
	 */
	final private static int MOTION_PHASE_BEGAN = 0;
	final private static int MOTION_PHASE_MOVED = 2;
	final private static int MOTION_PHASE_ENDED = 1;

	private void dispatchPointer(int ptrId, int phase, PointerState pointer) {
		if (listener != null) {
			listener.onPointer(pointer.time, ptrId, phase, pointer.x, pointer.y, pointer.downX, pointer.downY);
		}
	}

	public void setEnabled(final boolean enable) {
		// The change is applied later, on the main handler's thread, not during this call.
		AppContextHolder.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (enabled != enable) {
					// Disabling ends every active pointer except id 0 and marks it inactive, using
					// the current uptime as its time. Enabling does not reactivate pointers that
					// already exist.
					if (!enable) {
						double time = 0;
						boolean begun = false;
						for (int i = 0, n = pointers.size(); i < n; ++i) {
							int ptrId = pointers.keyAt(i);
							PointerState pointer = pointers.valueAt(i);
							if (ptrId != 0 && pointer.active) {
								if (!begun) {
									time = SystemClock.uptimeMillis() / 1000.0;
									if (listener != null) {
										listener.onBatchStart();
									}
									begun = true;
								}
								pointer.time = time;
								dispatchPointer(ptrId, MOTION_PHASE_ENDED, pointer);
								pointer.active = false;
							}
						}
					}
					enabled = enable;
				}
			}
		});
	}

	/**
	 * Synchronizes on this object, not on lock.
	 */
	synchronized private int takePendingEvent() {
		int event = pendingEvent;
		pendingEvent = -1;
		return event;
	}

	public void dispatchPending() {
		// Does nothing without a listener, so a sample and a pending event stay queued until one
		// is set.
		if (listener != null) {
			Acceleration a = takeAcceleration();

			if (a != null) {
				listener.onAcceleration(a.accelX, a.accelY, a.accelZ);
			}

			int event = takePendingEvent();
			
			if (event >= 0) {
				listener.onPendingEvent(event);
			}
		}
	}
}

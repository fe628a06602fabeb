/*
 * Base for ad modules driven by native code. Native code calls dispatch with a selector and an
 * argument array, and the module answers through the native c method with its own selectors.
 * Subclasses fill handlers in init, indexed like the config rows, and dispatch finds per-handler
 * requests by that index. The constructor re-links the "fatappads" native library first.
 */
package com.welletec.android.modules;

import android.content.pm.PackageManager;
import android.support.annotation.Keep;

import com.welletec.fatapptrunk.AppContextHolder;
import com.welletec.fatapptrunk.NativeLibraries;

import java.io.IOException;

public abstract class ModuleBase {


	ModuleBase() {
		if ("aggregate".equals("aggregate")) {
			try {
				// A failed re-link is only printed, and construction still completes.
				NativeLibraries.PerformReLink(AppContextHolder.context, "fatappads");
			} catch (IOException | PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	AdHandler[] handlers;

	/**
	 * Set from args[3] whenever a show request is dispatched.
	 */
	public String lastPlacement;

	// Step codes passed to sendStatus.
	public static final Integer STEP_CREATE = 0;
	public static final Integer STEP_START = 1;
	public static final Integer STEP_ERROR = 2;
	public static final Integer STEP_SUCCESS = 3;


	/**
	 * Returns the index of the first row whose first field equals name, or -1; every row needs a
	 * first field.
	 */
	protected int findIndex(String[][] set, String name) {
		int result = -1;

		for (int i = 0; i < set.length; i++) {
			if (set[i][0].equals(name)) {
				result = i;
				break;
			}
		}

		return result;
	}

	abstract void init(final String[][] config, boolean debug);

	abstract void stop();

	abstract void setEnabled(final boolean enabled);

	@Keep
	private void dispatch(int selector, Object[] args) {
		switch (selector) {
			case 0: {
				// Native code passes the config as an Object array of String arrays, so each row
				// is cast into a String[][] for init.
				final Object[] raw = (Object[]) args[0];
				final String[][] converted = new String[raw.length][];
				for (int i = 0; i < raw.length; i++) {
					converted[i] = (String[]) raw[i];
				}
				init(converted, (Boolean) args[1]);
				break;
			}

			case 1: {
				final AdHandler target = handlers[(Integer) args[0]];
				int component = ((Integer) args[1]).intValue();
				// Component 0 activates, 1 deactivates and 2 resets; other values do nothing.
				switch (component) {
					case 0:
						target.activate();
						break;
					case 1:
						target.deactivate();
						break;
					case 2:
						target.reset();
						break;
				}
				break;
			}

			case 2: {
				final AdHandler target = handlers[(Integer) args[0]];
				int operation = ((Integer) args[1]).intValue();
				// Operation 0 requests args[2]; 1 shows args[2] at placement args[3]; 2 presents
				// args[2] only if the handler is available and otherwise reports
				// sendEnabled(false).
				switch (operation) {
					case 0:
						target.request((String) args[2]);
						break;
					case 1:
						lastPlacement = (String) args[3];
						target.show((String) args[2], lastPlacement);
						break;
					case 2:
						if (!target.isAvailable()) {
							sendEnabled(false);
						} else {
							target.present((String) args[2]);
						}
						break;
				}
				break;
			}

			case 3: {
				final AdHandler target = handlers[(Integer) args[0]];
				// A null handler slot is skipped here and in cases 4 and 5; cases 1 and 2 expect
				// the slot to be filled.
				if (target != null) target.configure((String) args[1]);
				break;
			}

			case 4: {
				for (AdHandler target : handlers) {
					if (target != null) target.applyLevel(((Integer) args[0]).intValue());
				}
				break;
			}

			case 5: {
				for (AdHandler target : handlers) {
					if (target != null) target.applyCycle(((Integer) args[0]).intValue());
				}
				break;
			}

			case 6: {
				boolean enabled = (Boolean) args[0];
				setEnabled(enabled);
				break;
			}

			case 7:
				stop();
				break;
		}
	}

	void sendStatus(final Integer opIndex, final Integer stepType, final String status) {
		// Selectors sent to c: 0 status, 1 flag, 2 enabled, 3 pair, 4 event, 6 ready query, 8
		// config.
		c(0, new Object[]{opIndex, stepType, status});
	}

	void sendFlag(final Integer opIndex, final Integer action, final Boolean goodNews) {
		c(1, new Object[]{opIndex, action, goodNews});
	}

	void sendEnabled(final Boolean goodNews) {
		c(2, new Object[]{goodNews});
	}

	private native Object[] c(int selector, Object[] args);


	public void notifyPair(Boolean okPayload, Boolean onPause) {
		c(3, new Object[]{okPayload, onPause});
	}

	public void sendEvent(Double value, String name, final String region, final Boolean discrete) {
		c(4, new Object[]{value, name, region, discrete});
	}

	public boolean isReady() {
		Object[] results = c(6, null);
		// Expects c to return a non-null array whose first element is a Boolean.
		return (Boolean) results[0];
	}

	public void sendConfig(boolean logger, boolean trackev, int rate) {
		c(8, new Object[]{logger, trackev, rate});
	}
}

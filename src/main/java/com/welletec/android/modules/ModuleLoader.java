package com.welletec.android.modules;

import android.support.annotation.Keep;
import android.util.Log;

/**
 * Creates the app's ad module once per process. Native code reaches the module and the API key
 * through the static fields.
 */
public class ModuleLoader {

	@Keep
	static ModuleBase module;

	@Keep
	static String apiKey;

	public static synchronized void init(String apiKey, boolean debug) {
		if (module != null) return;
		ModuleLoader.apiKey = apiKey;
		module = new FyberModule();
		if (debug) Log.d("ModuleLoader", "Created " + module.getClass().getSimpleName());
	}
}

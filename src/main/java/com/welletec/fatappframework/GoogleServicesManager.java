/*
 * Connects the app to the games API of Google Play Services, or reports why Play Services is
 * unusable. On initialize it checks availability and registers one of two lifecycle listeners.
 * SignInHandler builds a GoogleApiClient, attaches it with a callback to FatAppSocialGaming, and
 * connects on resume and disconnects on pause once signInSilently has marked it ready.
 * PlayServicesErrorHandler attaches a null client and shows a resolution dialog at most once. A
 * persisted cancel counter turns off automatic sign-in after a cancel or sign-out, until an
 * explicit sign-in request resets it.
 */
package com.welletec.fatappframework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.welletec.fatapptrunk.AppContextHolder;
import com.welletec.fatapptrunk.AppEventHandler;
import com.welletec.fatapptrunk.lifecycle.LifecycleAdapter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameUtils;

public class GoogleServicesManager extends BaseGameLifecycle {

	/**
	 * Static and shared with the callbacks. It is set in SignInHandler.onCreate and cleared in
	 * onDestroy.
	 */
	protected static GoogleApiClient apiClient;
	public static final GoogleServicesManager instance = new GoogleServicesManager();

	private static SharedPreferences getPrefs() {
		return AppContextHolder.context.getSharedPreferences("ffgoogleservicesmanager", Context.MODE_PRIVATE);
	}

	@Override
	public void initialize(AppEventHandler eventHandler) {
		super.initialize(eventHandler);

		if(!initialized) {

			GoogleApiAvailability gapi = GoogleApiAvailability.getInstance();

			// Any result other than SUCCESS selects the error handler instead of sign-in.
			int play_err = gapi.isGooglePlayServicesAvailable(AppContextHolder.activity);
			if(play_err == ConnectionResult.SUCCESS) {
				AppContextHolder.lifecycle.addListener(new SignInHandler());
			} else {
				AppContextHolder.lifecycle.addListener(new PlayServicesErrorHandler(play_err));
			}
		}
	}

	private static class SignInHandler extends LifecycleAdapter implements
			GoogleApiClient.ConnectionCallbacks,
			GoogleApiClient.OnConnectionFailedListener {

		/**
		 * ready means signInSilently has been called. started means the activity is between
		 * onResume and onPause. resolving means a resolution launched by BaseGameUtils is pending.
		 * autoSignIn allows connecting on resume.
		 */
		protected boolean ready = false;
		protected boolean signingIn = false;
		protected boolean started = false;
		protected boolean resolving = false;
		protected boolean autoSignIn = false;

		int getCanceledSignInCount() {
			SharedPreferences prefs = getPrefs();
			return prefs.getInt("canceledSignInCounter", 0);
		}

		int incrementCanceledSignInCount() {
			int cancelCount = getCanceledSignInCount();
			SharedPreferences prefs = getPrefs();
			SharedPreferences.Editor editor = prefs.edit();
			// Increment unless it would overflow
			if(cancelCount < cancelCount + 1) {
				// At Integer.MAX_VALUE the sum wraps negative, so the stored count stays at
				// MAX_VALUE.
				cancelCount++;
			}
			editor.putInt("canceledSignInCounter", cancelCount);
			editor.commit();
			return cancelCount;
		}

		void resetCanceledSignInCount() {
			SharedPreferences prefs = getPrefs();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("canceledSignInCounter", 0);
			editor.commit();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			int cancelCount = getCanceledSignInCount();
			// Auto sign-in is allowed only if no cancel or sign-out has been recorded; a count of
			// 1 after one cancel disables it on every later launch.
			autoSignIn = (cancelCount < 1);

			apiClient = new GoogleApiClient.Builder(AppContextHolder.activity)
					.addConnectionCallbacks(SignInHandler.this)
					.addOnConnectionFailedListener(SignInHandler.this)
					.addApi(Games.API).addScope(Games.SCOPE_GAMES)
					.build();

			FatAppSocialGaming.GamesCallback callback = new FatAppSocialGaming.GamesCallback() {
				@Override
				public void signInSilently() {
					// Takes effect only once. If the activity is already resumed it connects now;
					// otherwise onResume does.
					if(!ready) {
						ready = true;
						if(started) {
							connectIfNeeded();
						}
					}
				}

				@Override
				public void requestSignIn() {
					// An explicit request clears the cancel count so the next launch auto-signs in
					// again. signingIn lets a failure start resolution even when autoSignIn is
					// off.
					resetCanceledSignInCount();
					signingIn = true;
					apiClient.connect();
				}

				@Override
				public void signOut() {
					Games.signOut(apiClient);
					// Counts as a cancel, so later launches start without auto sign-in.
					incrementCanceledSignInCount();
					autoSignIn = false;
					apiClient.disconnect();
				}
			};

			FatAppSocialGaming.getInstance().attach(apiClient, callback);
		}

		private void connectIfNeeded() {
			if(autoSignIn) {
				apiClient.connect();
			}
		}

		private void disconnectIfConnected() {
			if (apiClient.isConnected()) {
				apiClient.disconnect();
			}
		}

		@Override
		public void onDestroy() {
			apiClient = null;
			FatAppSocialGaming.getInstance().detach();
		}

		@Override
		public void onResume() {
			started = true;
			if(ready) {
				connectIfNeeded();
			}
		}

		@Override
		public void onPause() {
			started = false;
			if(ready) {
				disconnectIfConnected();
			}
		}

		@Override
		public void onConnected(Bundle bundle) {
			FatAppSocialGaming.getInstance().runPendingActions();
		}

		@Override
		public void onConnectionSuspended(int cause) {
			apiClient.connect();
		}

		@Override
		public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

			// A failure while a resolution is pending only clears FatAppSocialGaming's pending
			// state and launches nothing; failures with neither flag set are ignored.
			if(resolving) {
				FatAppSocialGaming.getInstance().resetPendingState();
			} else if(signingIn || autoSignIn) {
				signingIn = false;
				autoSignIn = false;
				// Both flags are cleared first, so each attempt gets at most one resolution.
				// resolving records whether resolveConnectionFailure started one, and its result
				// arrives in onActivityResult under request code 262145.
				resolving = BaseGameUtils.resolveConnectionFailure(AppContextHolder.activity, apiClient, connectionResult, 262145, AppContextHolder.activity.getString(R.string.signin_other_error));
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if(requestCode == 262145) {
				signingIn = false;
				resolving = false;

				// OK re-enables auto sign-in and reconnects. Cancel bumps the counter and drops
				// pending actions. Any other result shows an error and resets the pending state.
				if(resultCode == Activity.RESULT_OK) {
					autoSignIn = true;
					apiClient.connect();
				} else if(resultCode == Activity.RESULT_CANCELED) {
					incrementCanceledSignInCount();
					FatAppSocialGaming.getInstance().resetPending();
				} else {
					BaseGameUtils.showActivityResultError(AppContextHolder.activity, requestCode, resultCode, R.string.signin_other_error);
					FatAppSocialGaming.getInstance().resetPendingState();
				}
			} else {
				// Results for other requests go to FatAppSocialGaming; when isSignInResult returns
				// true, auto sign-in is turned off and counted like a cancel.
				if(FatAppSocialGaming.getInstance().isSignInResult(requestCode, resultCode)) {
					incrementCanceledSignInCount();
					autoSignIn = false;
				}
			}
		}
	}

	private static class PlayServicesErrorHandler extends LifecycleAdapter {
		protected boolean ready = false;
		protected boolean started = false;
		protected boolean errorShown = false;
		final int errorCode;

		public PlayServicesErrorHandler(int errorCode) {
			this.errorCode = errorCode;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			FatAppSocialGaming.GamesCallback callback = new FatAppSocialGaming.GamesCallback() {
				@Override
				public void signInSilently() {
					if(!ready) {
						ready = true;
						if(started) {
							showErrorDialog();
						}
					}
				}

				@Override
				public void requestSignIn() {
				}

				@Override
				public void signOut() {
				}
			};

			// A null client is attached so FatAppSocialGaming still gets a callback; sign-in
			// requests and sign-out do nothing.
			FatAppSocialGaming.getInstance().attach(null, callback);
		}

		@Override
		public void onDestroy() {
			FatAppSocialGaming.getInstance().detach();
		}

		private void showErrorDialog() {
			// errorShown is set even when the error is not user-resolvable, so each listener
			// checks and shows at most once.
			if(!errorShown) {
				GoogleApiAvailability gapi = GoogleApiAvailability.getInstance();

				int play_err = gapi.isGooglePlayServicesAvailable(AppContextHolder.activity);
				if (gapi.isUserResolvableError(play_err)) {
					gapi.getErrorDialog(AppContextHolder.activity, play_err, 262146).show();
				}
				errorShown = true;
			}
		}

		@Override
		public void onResume() {
			started = true;
			if(ready) {
				showErrorDialog();
			}
		}

		@Override
		public void onPause() {
			started = false;
		}
	}
}

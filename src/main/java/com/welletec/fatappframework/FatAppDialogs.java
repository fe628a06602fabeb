/*
 * Shows framework dialogs and the share chooser, all through the activity held in
 * AppContextHolder.activity. The haptic warning appears for a fixed list of device models until
 * its button is pressed, and the dismissal is stored in shared preferences. The no-storage dialog
 * finishes the activity with RESULT_CANCELED. shareContent builds an ACTION_SEND intent on the
 * main looper and attaches the file through the package's FileProvider when one is declared.
 */
package com.welletec.fatappframework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welletec.fatapptrunk.AppContextHolder;

import java.io.File;
import java.util.Locale;

public class FatAppDialogs {
	
	public static void showHapticWarningIfNeeded() {
		String model = Build.MODEL;	
		
		// This is an exact, case-sensitive match against seven Build.MODEL values; any other model
		// never sees the warning.
		if(model.equals("GT-I9300") ||
		    model.equals("SHV-E210K") ||
		    model.equals("SGH-T999") ||
			model.equals("SGH-I747") ||
			model.equals("SCH-R530") ||
			model.equals("SCH-I535") ||
			model.equals("SPH-L710")) {
			
			SharedPreferences prefs = AppContextHolder.activity.getSharedPreferences("com.welletec.android.library.Popup", Context.MODE_PRIVATE);
			// The flag defaults to false, so the dialog keeps appearing until its button has been
			// pressed once.
			if(!prefs.getBoolean("dontshowagain", false)) {
				showHapticWarning(prefs);
			}
		}
	}
	
	/**
	 * Must run on the UI thread, since it builds views and shows a Dialog. prefs may be null, in
	 * which case the dismissal is not remembered.
	 */
	public static void showHapticWarning(final SharedPreferences prefs) {
		
		final Context context = AppContextHolder.activity;
		
		final Dialog dialog = new Dialog(context);
		LinearLayout ll = new LinearLayout(context);

	    dialog.setTitle(context.getText(R.string.fatappactivity_autohaptic_warning_title));
	    ll.setOrientation(LinearLayout.VERTICAL);
	    
	    String appFullName = context.getString(R.string.app_name);
	    // A null Locale makes String.format apply no localization; the caption resource takes the
	    // app name as its format argument.
	    String caption = String.format((Locale) null, context.getString(R.string.fatappactivity_autohaptic_warning_caption), appFullName);
	    
	    TextView tv = new TextView(context);
	    tv.setText(caption);
	    tv.setWidth(500);
	    tv.setPadding(4,0,4,10);
	    
	    ll.addView(tv);
	    
	    Button button = new Button(context);
	    button.setText(context.getText(R.string.fatappactivity_autohaptic_warning_button));
	    button.setOnClickListener(new View.OnClickListener() {
	    	@Override
		    public void onClick(View v) {
	    		if(prefs != null) {
	    			SharedPreferences.Editor ed = prefs.edit();
	    			ed.putBoolean("dontshowagain", true);
	    			// commit writes synchronously. The stored flag then suppresses the warning on
	    			// every later call to showHapticWarningIfNeeded.
	    			ed.commit();
	    		}	    		
	    		dialog.dismiss();
	    	}
	    });
	    
	    ll.addView(button);
	    
	    dialog.setContentView(ll);
		dialog.show();
	}
	
	public static void showNoExternalStorageDialog() {
		Activity activity = AppContextHolder.activity;
		if(activity != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			AlertDialog dlg = builder.create();
			String appName = activity.getString(R.string.app_name);
			String caption = String.format((Locale) null, activity.getString(R.string.fatappactivity_no_external_storage_caption), appName);
			String button = activity.getString(R.string.fatappactivity_no_external_storage_button);
			
			dlg.setTitle(R.string.fatappactivity_no_external_storage_title);
			dlg.setMessage(caption);
			dlg.setButton(DialogInterface.BUTTON_NEGATIVE, button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Reads the current activity at click time, which may differ from the one that
					// showed the dialog.
					if(AppContextHolder.activity != null) {
						AppContextHolder.activity.setResult(Activity.RESULT_CANCELED);
						AppContextHolder.activity.finish();
					}
				}
			});
				
			dlg.show();
		}
	}
	
	public static void shareContent(final String text, final String subject, final File imagePath)
	{	
		// Posts to the main looper so callers on any thread can share. The activity is read when
		// the runnable runs, not when shareContent is called.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
		
			@Override
			public void run() {
				
				Context context = AppContextHolder.activity;
				
				String authority = null;
				
				if(imagePath != null) {
					// Look up the authority of the package's FileProvider.
					try {
						PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
						ProviderInfo[] providers = info.providers;
						int nb = providers.length;
						for (int p = 0; p < nb; ++p) {
							ProviderInfo prov = providers[p];
							// Matches by class name, so only a provider declared as the
							// support-library FileProvider is used; the first match wins.
							if(prov.name.equals("android.support.v4.content.FileProvider")) {
								authority = prov.authority;
								break;
							}
						}
					} catch (PackageManager.NameNotFoundException ex) {
						ex.printStackTrace();
					}
				}
				
				// The chooser title stays unknown when neither an image authority nor text
				// applies, for example when only a subject is given.
				int sendToStringId = R.string.fatappactivity_send_unknown_to;
				
				Intent share = new Intent();
				share.setAction(Intent.ACTION_SEND);
				
				// With a null imagePath or no FileProvider found, the image is dropped silently
				// and only the text and subject are shared.
				if(authority != null) {
					sendToStringId = R.string.fatappactivity_send_image_to;
					Uri uri = FileProvider.getUriForFile(context, authority, imagePath);
					share.setDataAndType(uri, context.getContentResolver().getType(uri));
					share.putExtra(Intent.EXTRA_STREAM, uri);
					share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}

				if (text != null) {
					share.putExtra(Intent.EXTRA_TEXT, text);
					// Text gets the text/plain type only when no image URI was set. With an image,
					// the type comes from the content resolver and the title stays the image one.
					if(share.getData() == null) {
						share.setType("text/plain");
						sendToStringId = R.string.fatappactivity_send_text_to;
					}
				}
				
				if(subject != null) {
					share.putExtra(Intent.EXTRA_SUBJECT, subject);
				}
				
				context.startActivity(Intent.createChooser(share, context.getText(sendToStringId)));
			}
		});
	}
}

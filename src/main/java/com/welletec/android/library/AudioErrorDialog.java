/*
 * Shows one alert that says audio resources are lacking, built on the host activity from Gateway.
 * The static dialog field also serves as the "showing" flag. show() does nothing while the field
 * is set, and the dismiss listener clears it, so the next show() builds a fresh dialog.
 */
package com.welletec.android.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.welletec.golfisland.R;

public class AudioErrorDialog {
	
	/* The currently active dialog, or null if none. */
	protected static AlertDialog dialog = null;
	
	/* Show the dialog unless one is already showing */
	public static void show() {
		if (dialog == null) {
		    Context context = Gateway.getHostActivity();
		    dialog = new AlertDialog.Builder(context).create();
		    dialog.setTitle( context.getText(R.string.fatappactivity_lack_of_audio_resources_title) );
		    dialog.setMessage( context.getText(R.string.fatappactivity_lack_of_audio_resources_caption) );
		    dialog.setButton( AlertDialog.BUTTON_POSITIVE, context.getText(R.string.fatappactivity_lack_of_audio_resources_button), 
		    		new AlertDialog.OnClickListener() {
			    		public void onClick(DialogInterface arg0, int arg1) {
			    			/* Close the dialog */
			    			dialog.dismiss();
			    		}		    	
		    });
		    
		    // The field is cleared in the dismiss listener rather than in the button handler, so
		    // any dismissal, not only the button, lets show() work again.
		    dialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
		    	public void onDismiss(DialogInterface dialog) {
		    		/* Clear the saved dialog */
		    		AudioErrorDialog.dialog = null;
		    	}
		    });
		    
		    dialog.show();
		}
	}
}

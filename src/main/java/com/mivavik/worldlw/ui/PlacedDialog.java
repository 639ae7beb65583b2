/*
 * Shows an alert dialog whose body is inflated from a layout, with OK and Cancel buttons that
 * share one click listener. OK registers the app through PlacedAgent for the hosting activity and
 * turns on its device id restriction, while Cancel dismisses the dialog. The listener field is
 * initialized before the constructor body runs, so setButton already receives a non-null listener.
 */
package com.mivavik.worldlw.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mivavik.worldlw.R;
import com.almeren.client.android.persistent.PlacedAgent;

public class PlacedDialog extends AlertDialog
{
	private final Activity activity;
	
	protected PlacedDialog(Activity act)
	{
		super(act);
		activity=act;
        setButton(DialogInterface.BUTTON_POSITIVE,act.getString(android.R.string.ok),onClickListener);
        setButton(DialogInterface.BUTTON_NEGATIVE,act.getString(android.R.string.cancel),onClickListener);
       
    	LayoutInflater inflater=(LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View layout=inflater.inflate(R.layout.placed_dialog, null, false);
    	setView(layout);
    	TextView textView=(TextView)layout.findViewById(R.id.text);
    	// LinkMovementMethod makes links inside the body text respond to taps.
    	textView.setMovementMethod(LinkMovementMethod.getInstance());  
	}
	private DialogInterface.OnClickListener onClickListener=new DialogInterface.OnClickListener()
	{
		
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			switch (which)
			{
				case BUTTON_POSITIVE:
					// Both PlacedAgent calls receive the activity stored at construction, not the
					// dialog's own context.
					PlacedAgent.registerAppWithDialog(activity, "YOUR_PLACED_APP_ID");
					PlacedAgent.setRestrictDeviceIds(activity,true);
					break;
				case BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
				default:
					break;
			}
		}
	};
}

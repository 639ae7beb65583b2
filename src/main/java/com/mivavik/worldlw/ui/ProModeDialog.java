/*
 * Shows a title-less dialog for the pro purchase. Buy starts the in-app billing flow through the
 * activity's xService, and the result returns to the activity under request code 1001.
 * showMapsMode and showDefMode pick the layout and whether a ContentView is kept for the "look"
 * button, then show the dialog. onCreate inflates whichever layout was chosen.
 */
package com.mivavik.worldlw.ui;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.mivavik.worldlw.App;
import com.mivavik.worldlw.R;

public class ProModeDialog extends Dialog implements View.OnClickListener
{

public Button cancel;
public Button buy;
private Button look;
/**
 * Set by the show methods before super.show(), which runs onCreate on the first show.
 */
private int activeLayout = R.layout.content_pro_maps_dialog;
private final DefActivity act;
private ContentView clickView = null;

protected ProModeDialog(DefActivity act, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
{
    super(act, cancelable, cancelListener);
    this.act = act;
}

/** Called when the dialog is first created. */
@Override
protected void onCreate(Bundle savedInstanceState)
{
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(activeLayout);
    buy = (Button)findViewById(R.id.buy);
    look = (Button)findViewById(R.id.look);
    cancel = (Button)findViewById(R.id.cancel);
    buy.setOnClickListener(this);
    cancel.setOnClickListener(this);
    // Only some layouts contain the look button, so it is null-checked here and in onClick.
    if (look != null)
    {
        look.setOnClickListener(this);
    }
    // A transparent window background removes the default dialog frame behind the layout.
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
}

@Override
public void onClick(View v)
{
    if (v == buy)
    {

        try
        {
            // Billing API version 3, this package, the product "maps.all", type "inapp" and an
            // empty developer payload.
            Bundle buyIntentBundle = act.xService.getBuyIntent(3, App.getContext().getPackageName(), "maps.all", "inapp", "");
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // The activity receives the purchase result under code 1001; the empty Intent and zero
            // flags add nothing to the launch.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001,
                    new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
        }
        catch (Exception e)
        {
            // Any failure, including a null service or bundle, records the error text and shows it
            // as a toast.
            App.setXDataError(getContext().getString(R.string.er_billing_starting_buying_product));
            App.t(getContext(), getContext().getString(R.string.er_billing_starting_buying_product));
            e.printStackTrace();
        }
    }
    else if (look != null && v == look && clickView != null)
    {
        // Dismisses first, shows the ad, then replays the stored view's click with true.
        dismiss();
        Adv.show();
        clickView.click(true);
    }
    else
    {
        // Cancel, and look when it has no stored view, only dismiss.
        dismiss();
    }
}

public void showMapsMode(ContentView view)
{
    clickView =view;
    activeLayout = R.layout.content_pro_maps_dialog;
    super.show();
}

public void showDefMode()
{
    clickView = null;
    activeLayout = R.layout.content_pro_mode_dialog;
    super.show();
}

}

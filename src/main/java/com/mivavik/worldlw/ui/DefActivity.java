package com.mivavik.worldlw.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.mivavik.enginelw.opengl.TexSource;
import com.mivavik.worldlw.App;
import com.mivavik.worldlw.Content;
import com.mivavik.worldlw.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the screens: binds the billing service on create (unbinds on destroy), shows the pro
 * dialogs, and lays the blurred preview of the active map under the window.
 */
public class DefActivity extends Activity {
	public IInAppBillingService xService;

	private final ServiceConnection xServiceConn = new ServiceConnection() {
		@Override public void onServiceDisconnected(ComponentName name) {
			xService = null;
		}

		@Override public void onServiceConnected(ComponentName name, IBinder service) {
			xService = IInAppBillingService.Stub.asInterface(service);
			try {
				if (xService.isBillingSupported(3, getPackageName(), "inapp") == 0) {
					App.setXDataAccess(true);
					Bundle owned = xService.getPurchases(3, getPackageName(), "inapp", null);
					if (owned.getInt("RESPONSE_CODE") == 0 && owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").contains("maps.all")) {
						App.setPro(true);
						updateInterface();
					}
				} else {
					App.setXDataError(getString(R.string.er_billing_unavailable));
				}
			} catch (Exception e) {
				// A dead service, or no service behind the binder.
				App.setXDataError(getString(R.string.er_billing_unavailable));
				e.printStackTrace();
			}
			onBillingAnswered();
		}
	};

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		if (!bindService(serviceIntent, xServiceConn, Context.BIND_AUTO_CREATE)) {
			App.setXDataError(getString(R.string.er_billing_unavailable));
			onBillingAnswered();
		}
	}

	@Override protected void onResume() {
		super.onResume();
		makeBlurBackground();
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		unbindService(xServiceConn);
	}

	/**
	 * The purchase started by ProModeDialog comes back here with request code 1001.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1001 && resultCode == RESULT_OK && data.getIntExtra("RESPONSE_CODE", 0) == 0) {
			try {
				JSONObject purchase = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
				if ("maps.all".equals(purchase.getString("productId"))) {
					App.setPro(true);
					updateInterface();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void updateInterface() {
	}

	/** Billing has answered, or can't: from here on App.isPro() holds the owned "maps.all". */
	protected void onBillingAnswered() {
	}

	public void proMapsModeDialogShow(ContentView view) {
		new ProModeDialog(this, true, null).showMapsMode(view);
	}

	public void proModeDialogShow() {
		new ProModeDialog(this, true, null).showDefMode();
	}

	/**
	 * The preview is shrunk to a sixteenth; the window stretches it back with filtering, which
	 * blurs it.
	 */
	public void makeBlurBackground() {
		String id = Content.getActiveMapId();
		String path = App.getContent().getPreviewPath(id);
		try {
			InputStream is = App.getContent().getItem(id).getSource() == TexSource.ASSET ? getAssets().open(path) : new FileInputStream(path);
			Bitmap preview = BitmapFactory.decodeStream(is);
			is.close();
			Bitmap small = Bitmap.createScaledBitmap(preview, Math.max(1, preview.getWidth() / 16), Math.max(1, preview.getHeight() / 16), true);
			getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), small));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

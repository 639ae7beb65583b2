/*
 * Shows a cancellable ProgressDialog for one map download that starts at "0%". The caller pushes
 * new text through setProgress and closes it with dismiss, and both do nothing before show. The
 * Cancel button and the back key both end in the one cancel listener, which calls abortDownload on
 * the item with the row's view.
 */
package com.mivavik.worldlw.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mivavik.worldlw.ContentItem;
import com.mivavik.worldlw.R;

/**
 * Progress of one map download. Cancelling it aborts that item's download.
 */
public class DownloadMapDialog {
	private final Context context;
	private ProgressDialog dlg;
	private ContentView view;

	public DownloadMapDialog(Context context) {
		this.context = context;
	}

	public void show(final ContentView view, final ContentItem item) {
		this.view = view;
		dlg = new ProgressDialog(context);
		dlg.setTitle(R.string.maps_downloading);
		dlg.setMessage("0%");
		dlg.setCancelable(true);
		dlg.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The button only cancels; the abort itself runs in the cancel listener, so button
				// and back key take one path.
				dialog.cancel();
			}
		});
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				item.abortDownload(view);
			}
		});
		dlg.show();
	}

	public void setProgress(String progress) {
		if (dlg != null) {
			dlg.setMessage(progress);
		}
	}

	public void dismiss() {
		if (dlg != null) {
			dlg.dismiss();
		}
	}

	/** Whether it shows the download that the row started. */
	public boolean isShowing(ContentView view) {
		// Compares references, so a row only sees a dialog started for it by the latest show.
		return dlg != null && dlg.isShowing() && this.view == view;
	}
}

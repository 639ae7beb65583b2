/*
 * One row of the map list: a preview image, title, online and lock icons, and a small download
 * control driven by a two-tap state. The adapter calls init once per created view and reset on
 * each bind. onClick uses the item's source and pro status to either select a local map, prompt
 * for pro or ads, or start the tap sequence in click. The first tap shows the control and arms a
 * 2-second timer that calls inactivate. A second tap within that time opens the shared download
 * dialog and starts the item's download, which reports back through the ContentViewCallback
 * methods.
 */
package com.mivavik.worldlw.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.mivavik.enginelw.opengl.TexSource;
import com.mivavik.worldlw.App;
import com.mivavik.worldlw.Content;
import com.mivavik.worldlw.ContentItem;
import com.mivavik.worldlw.R;
import com.mivavik.worldlw.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ContentView extends FrameLayout implements ContentViewCallback, View.OnClickListener {
	private ScheduledExecutorService waitTimer;
	private Handler handler;

	/**
	 * INACTIVE waits for an arming tap and DOWNLOAD makes the next tap start the download; reset
	 * and inactivate both return the row to INACTIVE.
	 */
	private enum TapMode {
		INACTIVE,
		PROGRESS,
		DOWNLOAD
	}

	protected ViewAnimator animator;
	private TapMode downloadMode;

	private ContentItem item;
	private Bitmap prevBmp;
	private ImageView img;
	private ImageView online;
	private ImageView lock;
	private TextView title;
	private View frame;

	private ContentFragment fr;

	public ContentView(Context context) {
		super(context);
	}

	public ContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must run once after inflation and before reset or click: it binds the child views, and it
	 * creates the Handler on the calling thread, which later receives the timer's inactivate call.
	 */
	public void init(ContentFragment fr) {
		this.fr = fr;
		handler = new Handler();
		img = (ImageView) findViewById(R.id.preview);
		online = (ImageView) findViewById(R.id.online);
		lock = (ImageView) findViewById(R.id.lock);
		title = (TextView) findViewById(R.id.title);
		frame = findViewById(R.id.frame);
		animator = (ViewAnimator) findViewById(R.id.download);

		Animation slideInLeft = AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_in_left);
		Animation slideOutRight = AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_out_right);
		final int configAnimTime = 200;
		slideInLeft.setDuration(configAnimTime);
		slideOutRight.setDuration(configAnimTime);
		animator.setInAnimation(slideInLeft);
		animator.setOutAnimation(slideOutRight);

		setOnClickListener(this);
	}

	public void reset(ContentItem contentItem) {
		downloadMode = TapMode.INACTIVE;

		// The preview is reloaded only when the row now shows a different item, so rebinding the
		// same item keeps its loaded image; the rest of the row is refreshed on every call.
		if (item == null || !item.equals(contentItem)) {

			img.setImageResource(R.drawable.item_loading);

			if (prevBmp != null && !prevBmp.isRecycled()) {
				prevBmp.recycle();
			}
			// The item is passed to the configured downloader as its extra, while the image URI
			// handed to displayImage is just the item id.
			final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
					.extraForDownloader(contentItem)
					.imageScaleType(ImageScaleType.EXACTLY)
					.showImageOnLoading(R.drawable.item_loading)
					.cacheInMemory(true)
					.displayer(new FadeInBitmapDisplayer(500))
					.build();

			// Loading is skipped while the loader is not initialized, for example after the
			// fragment's onDestroy, which leaves the placeholder image showing.
			if (fr.imageLoader.isInited()) {
				fr.imageLoader.displayImage(contentItem.getId(), img, displayOptions);
			}
		}

		item = contentItem;

		// highlight selected map
		// The active map uses R.color.sel; other maps get white with alpha 0x55, about one third
		// opaque.
		if (Content.getActiveMapId().equals(contentItem.getId())) {
			frame.setBackgroundColor(getResources().getColor(R.color.sel));
		} else {
			frame.setBackgroundColor(0x55FFFFFF);
		}

		// With a description the title reads "desc, country", for example "A, B"; without one it
		// falls back to the item id.
		if (contentItem.getDesc() != null) {
			title.setText(contentItem.getDesc() + ", " + contentItem.getCountry());
		} else {
			title.setText(contentItem.getId());
		}

		if (contentItem.getSource() == TexSource.ONLINE) {
			online.setVisibility(View.VISIBLE);
		} else {
			online.setVisibility(View.GONE);
		}

		// The lock appears only on online pro maps in a non-pro app; pro maps from local sources
		// are never locked.
		if (contentItem.isPro() && !App.isPro() && contentItem.getSource() == TexSource.ONLINE) {
			lock.setVisibility(View.VISIBLE);
		} else {
			lock.setVisibility(View.GONE);
		}
	}

	public void click() {
		click(false);
	}

	/**
	 * forceDownload skips the arming tap and goes straight to the download branch.
	 */
	public void click(boolean forceDownload) {

		if (forceDownload) {
			downloadMode = TapMode.DOWNLOAD;
		}

		if (downloadMode == TapMode.INACTIVE) {
			animator.setVisibility(View.VISIBLE);

			animator.setDisplayedChild(0);

			downloadMode = TapMode.DOWNLOAD;

			// Each arming tap makes a new single-thread scheduler. Its delayed task posts
			// inactivate through the handler, so the view is only touched on the thread that
			// created it in init.
			waitTimer = Executors.newScheduledThreadPool(1);

			waitTimer.schedule(new Runnable() {
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							// clear download selection until user select again
							inactivate();
						}
					});
				}
			}, 2000, TimeUnit.MILLISECONDS);
			// The pending inactivate still runs; then the timer's thread ends.
			waitTimer.shutdown();

		} else if (downloadMode == TapMode.DOWNLOAD) {
			if (waitTimer != null) {
				// Cancels the pending inactivate; otherwise it would fire within the 2 seconds and
				// dismiss the dialog just opened for this row.
				waitTimer.shutdownNow();
			}

			// The dialog is shown before the download starts, so that the download's setProgress
			// calls already have a dialog to update.
			fr.adapter.downloadDlg.show(this, item);

			// start download, progress and etc
			item.download(ContentView.this);
		}
	}

	/**
	 * Writes the percentage as text into the shared dialog; for example, 42 becomes "42%".
	 */
	@Override public void setProgress(int prog) {
		if (fr != null && fr.adapter.downloadDlg != null) {
			fr.adapter.downloadDlg.setProgress(String.valueOf(prog) + "%");
		}
	}

	/**
	 * Online pro maps: pro users start the tap sequence when connected. Free users get the
	 * ad-based dialog if an ad is available, otherwise the pro dialog when App.isXDataAvaliable()
	 * is true, otherwise a toast with the stored xDataError text. Memory-card and asset maps
	 * become the active map and the activity closes, even when they are pro. Any other item starts
	 * the tap sequence only if it is online and a connection exists; otherwise the no-connection
	 * toast appears.
	 */
	@Override public void onClick(View v) {
		if (item.isPro() && item.getSource() == TexSource.ONLINE) {
			if (App.isPro()) {
				if (NetworkUtils.isConnectionExist()) {
					click();
				} else {
					Toast.makeText(App.getContext(), App.getContext().getString(R.string.n_no_connection), Toast.LENGTH_SHORT).show();
				}
			} else {
				if (Adv.checkAvaliableAdv()) {
					fr.getDefActivity().proMapsModeDialogShow(ContentView.this);
				} else if (!Adv.checkAvaliableAdv() && App.isXDataAvaliable()) {
					fr.getDefActivity().proModeDialogShow();
				} else {
					App.t(App.getContext(), App.getPrefs().xDataError().get());
				}
			}
		} else if (item.getSource() == TexSource.MEMORY_CARD || item.getSource() == TexSource.ASSET) {
			// select map
			App.getContent().setActiveMapId(item.getId());
			fr.getActivity().finish();
		} else {
			if (NetworkUtils.isConnectionExist() && item.getSource() == TexSource.ONLINE) {
				click();
			} else {
				Toast.makeText(App.getContext(), App.getContext().getString(R.string.n_no_connection), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Resets the tap mode and hides the control; the dialog is dismissed only if it is showing this
	 * row's download.
	 */
	@Override public void inactivate() {
		downloadMode = TapMode.INACTIVE;

		animator.setVisibility(View.GONE);

		if (fr != null && fr.adapter.downloadDlg != null && fr.adapter.downloadDlg.isShowing(this)) {
			fr.adapter.downloadDlg.dismiss();
		}
	}

	/**
	 * Asks the adapter to redraw, which rebinds the visible rows through reset.
	 */
	@Override public void update() {
		if (fr != null) {
			fr.adapter.notifyDataSetChanged();
		}
	}
}

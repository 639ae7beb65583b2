/*
 * Turns a list of map ids into rows for the content list. The literal entry "PRO" becomes a
 * section header; every other id is looked up in App.getContent() and shown by a ContentView,
 * reused from convertView when possible. The adapter also owns the single download dialog that all
 * rows share.
 */
package com.mivavik.worldlw.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.mivavik.worldlw.App;
import com.mivavik.worldlw.ContentItem;
import com.mivavik.worldlw.R;

public class ContentArrayAdapter extends ArrayAdapter<String> {
	private final Context context;
	int lastPos = 0;
	/**
	 * Shared by every row: ContentView shows it, updates its progress and dismisses it, and the
	 * fragment dismisses it on pause.
	 */
	DownloadMapDialog downloadDlg;
	private ContentFragment fr;

	private int width;

	public ContentArrayAdapter(Context context, int textViewResourceId, ContentFragment fr) {
		super(context, textViewResourceId);
		this.context = context;
		this.fr = fr;
		downloadDlg = new DownloadMapDialog(context);
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view;
		if (getItem(position).equals("PRO")) {
			view = inflater.inflate(R.layout.content_list_pro_cat_item, parent, false);
		} else {

			ContentItem item = App.getContent().getItem(getItem(position));

			ContentView contentView;
			// The class check stops a recycled header view from being cast to ContentView; a newly
			// inflated row gets init(fr) once, while reset runs on every bind.
			if (convertView != null && convertView.getClass() == ContentView.class) {
				contentView = (ContentView) convertView;
			} else {
				contentView = (ContentView) inflater.inflate(R.layout.content_list_item, parent, false);
				contentView.init(fr);
			}
			contentView.reset(item);

			view = contentView;
		}

		lastPos = position;

		return view;
	}
}

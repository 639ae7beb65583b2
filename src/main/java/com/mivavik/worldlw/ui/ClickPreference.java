/*
 * A preference row that can carry a pro badge and an arrow, both set from the AllPreferences XML
 * attributes. onCreateView shows or hides the two icons each time a view is created. onBindView
 * disables the row when it is marked pro and the app is neither pro nor in the placed status.
 */
package com.mivavik.worldlw.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mivavik.worldlw.App;
import com.mivavik.worldlw.R;

public class ClickPreference extends Preference {

	private final boolean isPro;
	private final boolean isArrow;

	public ClickPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Missing attributes give false.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AllPreferences);
		isPro = a.getBoolean(R.styleable.AllPreferences_pro,
				false);
		isArrow = a.getBoolean(R.styleable.AllPreferences_arrow,
				false);
		a.recycle();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		// Example: a pro row in a non-pro app is enabled only when App.getPlacedStatus() is true;
		// rows without the pro attribute are always enabled.
		if (!App.isPro() && isPro && !App.getPlacedStatus()) {
			setEnabled(false);
		} else {
			setEnabled(true);
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View v = super.onCreateView(parent);

		// The row layout must contain views with the ids pro and arrow, since both are used
		// without a null check.
		View proView = v.findViewById(R.id.pro);
		if (isPro) {
			proView.setVisibility(View.VISIBLE);
		} else {
			proView.setVisibility(View.GONE);
		}

		View arrowView = v.findViewById(R.id.arrow);
		if (isArrow) {
			arrowView.setVisibility(View.VISIBLE);
		} else {
			arrowView.setVisibility(View.GONE);
		}

		return v;
	}
}

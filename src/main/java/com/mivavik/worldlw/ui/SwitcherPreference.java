package com.mivavik.worldlw.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.mivavik.worldlw.App;
import com.mivavik.worldlw.R;

/**
 * Switch preference that shows or hides a pro badge from its XML attributes. A pro-only row stays
 * disabled until App.isPro() or App.getPlacedStatus() is true.
 */
public class SwitcherPreference extends SwitchPreference {
	
	private boolean isSwitcher = false;
	private View arrow;
	private CompoundButton.OnCheckedChangeListener mListener;
	
	private final boolean isPro;
	
	public SwitcherPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.AllPreferences);
		isSwitcher = a.getBoolean(R.styleable.AllPreferences_switcher,
				false);
		isPro = a.getBoolean(R.styleable.AllPreferences_pro, false);
		a.recycle();
		
		// The stored value is written and the needUpdate flag committed before the change listener
		// runs, so its return value cannot veto the change.
		mListener = new CompoundButton.OnCheckedChangeListener() {
			
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setChecked(!isChecked());
				persistBoolean(isChecked());
				PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("needUpdate", true).commit();
				callChangeListener(isChecked());
		}
	};
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) {
		
		final View view = super.onCreateView(parent);

		View proView = view.findViewById(R.id.pro);
		if (isPro) {
			proView.setVisibility(View.VISIBLE);
		} else {
			proView.setVisibility(View.GONE);
		}
		
		// The widget must be found before setSwitchListener, which does nothing while
		// checkableView is null.
		checkableView = view.findViewById(R.id.switchWidget);
		setSwitchListener(mListener);
		
		return view;
	}
	
	@Override
	protected void onBindView(View view) {
		
		super.onBindView(view);
		
		// This is checked again on every bind, so a later purchase or status change takes effect
		// when the row is redrawn.
		if (!App.isPro() && isPro && !App.getPlacedStatus()) {
			setEnabled(false);
		} else {
			setEnabled(true);
		}
		
	}

	private View checkableView;
	
    public void setSwitchListener(CompoundButton.OnCheckedChangeListener listener) {
	        if (checkableView != null) {
			    // Syncs the widget with the stored state before the listener is attached, so this
			    // setChecked does not fire it.
			    if (checkableView instanceof Checkable) {
			        ((Checkable) checkableView).setChecked(isChecked());
			    }
			
			    if (checkableView instanceof Switch) {
			        final Switch switchView = (Switch) checkableView;
			        switchView.setTextOn(getSwitchTextOn());
			        switchView.setTextOff(getSwitchTextOff());
			        
			        switchView.setOnCheckedChangeListener(listener);
			    }
		    
	     }
    }

}

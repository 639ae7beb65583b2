/*
 * Shows the airplanes preference screen from an XML resource and fills its controls from the app's
 * stored preferences. Once the XML is loaded, fillPreferencesByDefault walks the methods declared
 * on the preferences object by reflection. A method whose name equals a preference key is invoked
 * to get its stored field. That field's value then goes into the matching seek, color-seek or
 * switch control.
 */
package com.mivavik.worldlw.ui;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivavik.worldlw.App;
import com.mivavik.worldlw.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.IntPrefField;

@EFragment public class AirplanesFragment extends PreferenceFragment {
	@AfterInject void calledAfterInjection() {
	}

	@AfterViews void calledAfterViewInjection() {
	}

	/**
	 * A control is filled only when its key equals an accessor method name on the prefs class;
	 * keys with no matching method, and methods with no matching key, are skipped. The class test
	 * uses ==, so subclasses of the three control types are left at their XML defaults.
	 */
	private void fillPreferencesByDefault() {
		Method[] prefMethods = App.getPrefs().getClass().getDeclaredMethods();
		for (Method m : prefMethods) {
			// edit is skipped so it is never invoked as if it returned a stored field.
			if (!m.getName().equals("edit")) {
				Preference pref = findPreference(m.getName());
				if (pref != null) {
					if (pref.getClass() == ColorSeekPreference.class) {
						// Reflection failures are only logged, which leaves that control at its
						// XML default.
						try {
							IntPrefField field = (IntPrefField) m.invoke(App.getPrefs());
							((ColorSeekPreference) pref).setDefValue(field.get());
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					} else if (pref.getClass() == SeekPreference.class) {
						try {
							IntPrefField field = (IntPrefField) m.invoke(App.getPrefs());
							((SeekPreference) pref).setDefValue(field.get());
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					} else if (pref.getClass() == SwitcherPreference.class) {
						try {
							BooleanPrefField field = (BooleanPrefField) m.invoke(App.getPrefs());
							((SwitcherPreference) pref).setChecked(field.get());
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pref_fragment, container, false);

		// The XML must be added before fillPreferencesByDefault, because findPreference finds
		// nothing until it is loaded.
		addPreferencesFromResource(R.xml.airplanes_root);

		fillPreferencesByDefault();

		return view;
	}

	@Override public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		super.onPreferenceTreeClick(preferenceScreen,  preference);
		// The base handling still runs, but true is returned for every click, so each one is
		// reported as handled.
		return true;
	}
}

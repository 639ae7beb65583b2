/*
 * Builds the settings screen from XML and seeds each preference's default from the generated prefs
 * class by reflection. The cam_max_dist switch enables or disables the parallax and elevation
 * rows. Clicks on action rows are dispatched by key to open the wallpaper picker, store pages or
 * other activities, or to reset the random map. updateInterface lets callers refresh row views.
 */
package com.mivavik.worldlw.ui;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mivavik.worldlw.App;
import com.mivavik.worldlw.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.IntPrefField;

@EFragment
public class PreferencesFragment extends PreferenceFragment
{
/**
 * parallax and elevation are enabled only while cam_max_dist is off.
 */
private Preference															parallax,
            elevation;
private SwitcherPreference maxDist;

@AfterInject
void calledAfterInjection() {}

@AfterViews
void calledAfterViewInjection() {}

// Sets each preference's default from the matching field of the generated prefs class
private void fillPreferencesByDefault()
{
	// Each declared method of the prefs object's runtime class is matched to a preference of the
	// same key; "edit" is skipped because it has no matching field.
	Method[] prefMethods=App.getPrefs().getClass().getDeclaredMethods();
	for (Method m:prefMethods)
	{
		if (m.getName().equals("edit"))
			continue;
		Preference pref=findPreference(m.getName());
		if (pref!=null)
		{
			// The comparison is by exact class, so subclasses of SeekPreference or
			// SwitcherPreference are not filled.
			if (pref.getClass()==SeekPreference.class)
				try
				{
					// The accessor for a seek key must return IntPrefField, otherwise the cast
					// throws.
					IntPrefField field=(IntPrefField) m.invoke(App.getPrefs());
					((SeekPreference) pref).setDefValue(field.get());
				}
				catch (IllegalAccessException e)
				{
					// A failed reflective call only prints; that preference keeps its XML default.
					e.printStackTrace();
				}
				catch (InvocationTargetException e)
				{
					e.printStackTrace();
				}
			if (pref.getClass()==SwitcherPreference.class)
				try
				{
					BooleanPrefField field=(BooleanPrefField) m.invoke(App.getPrefs());
					((SwitcherPreference) pref).setChecked(field.get());
				}
				catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}
				catch (InvocationTargetException e)
				{
					e.printStackTrace();
				}
		}
	}
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
{
	View view=inflater.inflate(R.layout.pref_fragment, container, false);
	// Preferences must be added before fillPreferencesByDefault and findPreference, which both
	// look them up by key.
	addPreferencesFromResource(R.xml.preferences_root);
	fillPreferencesByDefault();
	parallax=findPreference("parallax");
	elevation=findPreference("elevation");
	maxDist=(SwitcherPreference) findPreference("cam_max_dist");
	// The starting state comes from the stored value; the listener below keeps it in step
	// afterwards.
	if (App.getPrefs().cam_max_dist().get())
	{
		parallax.setEnabled(false);
		elevation.setEnabled(false);
	}
	else
	{
		parallax.setEnabled(true);
		elevation.setEnabled(true);
	}
	maxDist.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
	{

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue)
		{
			// newValue, not the stored value: a row click asks before it stores.
			if ((Boolean) newValue)
			{
				parallax.setEnabled(false);
				elevation.setEnabled(false);
			}
			else
			{
				parallax.setEnabled(true);
				elevation.setEnabled(true);
			}
			// Returning true lets the new value be stored.
			return true;
		}
	});


	return view;
}


@Override
public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
{
	// The superclass result is ignored; this method returns true for every click.
	super.onPreferenceTreeClick(preferenceScreen, preference);
	if (preference.getKey().equals("sel_desktop"))
	{
		try
		{
			// Targets this package's ".AppService" component as the live wallpaper to preview.
			ComponentName component=new ComponentName(App.getContext().getPackageName(), App.getContext().getPackageName()+".AppService");
			Intent intent=new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
							component);
			startActivity(intent);
		}

		catch (ActivityNotFoundException e1)
		{
			// Falls back to the generic live wallpaper chooser, then to a vendor-specific action;
			// if none resolves, the click does nothing.
			try
			{
				Intent intent=new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
				startActivity(intent);
			}
			catch (ActivityNotFoundException e2)
			{
				try
				{
					Intent intent=new Intent();
					intent.setAction("com.bn.nook.CHANGE_WALLPAPER");
					startActivity(intent);
				}
				catch (ActivityNotFoundException e3)
				{
				}
			}
		}
	}
	else if (preference.getKey().equals("sel_rate"))
	{
		String url="https://play.google.com/store/apps/details?id=com.mivavik.worldlw";
		// Opens the store page with ACTION_VIEW.
		startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)));
	}
	else if (preference.getKey().equals("sel_map"))
	{
		Intent intent=new Intent(App.getContext(), ContentActivity.class);
		startActivity(intent);
	}
	else if (preference.getKey().equals("air_select"))
	{
		Intent intent=new Intent(App.getContext(), AirplanesActivity.class);
		startActivity(intent);
	}
	else if (preference.getKey().equals("map_random"))
	{
		// Records the start time before switching to a random map, then has the host, which must
		// be a DefActivity, redraw its blurred background.
		App.getPrefs().map_random_start_time().put(System.currentTimeMillis());
		App.getContent().setActiveMapRandom();
		((DefActivity) getActivity()).makeBlurBackground();
	}
	else if (preference.getKey().equals("try_other"))
	{
		String url="https://play.google.com/store/apps/details?id=com.mivavik.diamondlw";
		startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)));
	}
	return true;
}




/**
 * Forces the root adapter to rebind every row; does nothing when the screen or adapter is null.
 */
public void updateInterface()
{
	PreferenceScreen preferences=getPreferenceScreen();
	if (preferences!=null)
	{
		BaseAdapter ra=(BaseAdapter) preferences.getRootAdapter();
		if (ra!=null)
		{
			ra.notifyDataSetChanged();
		}
	}
}

}

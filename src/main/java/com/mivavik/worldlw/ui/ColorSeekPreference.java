package com.mivavik.worldlw.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.mivavik.worldlw.R;

/**
 * Preference with a PrefColorSeekBar widget storing an int 0..100: a hue bar when the color
 * attribute is set, black to white otherwise.
 */
public class ColorSeekPreference extends Preference implements SeekBar.OnSeekBarChangeListener
{
private int progress;
private int defValue;
private final boolean isColor;

public ColorSeekPreference(Context context, AttributeSet attrs)
{
    super(context, attrs);
    setWidgetLayoutResource(R.layout.pref_color_seekbar_widget);
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AllPreferences);
    isColor = typedArray.getBoolean(R.styleable.AllPreferences_color, false);
    typedArray.recycle();
}

@Override protected View onCreateView(ViewGroup parent)
{
    View v = super.onCreateView(parent);
    PrefColorSeekBar seek = (PrefColorSeekBar)v.findViewById(R.id.seek);
    seek.isColor(isColor);
    seek.setOnSeekBarChangeListener(this);
    progress = getPersistedInt(defValue);
    seek.setProgress(progress);
    return v;
}

@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
{
}

@Override public void onStartTrackingTouch(SeekBar seekBar)
{
}

@Override public void onStopTrackingTouch(SeekBar seekBar)
{
    // Stores when the touch ends on a changed value, and asks the wallpaper to rebuild.
    if(seekBar.getProgress() != progress)
    {
        progress = seekBar.getProgress();
        persistInt(progress);
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("needUpdate",true).commit();
    }
}

public void setDefValue(int defValue)
{
    this.defValue=defValue;
}

}

/*
 * Stores an int through a PrefSeekBar widget. XML attributes give the maximum, a pro flag and
 * comma-separated labels. onCreateView wires a fresh bar with the persisted value. Drags are
 * stored only when the finger lifts, through setProgress, which clamps, persists and raises a
 * "needUpdate" flag. Pro entries stay disabled unless the app is pro or the placed status is set.
 */
package com.mivavik.worldlw.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivavik.worldlw.App;
import com.mivavik.worldlw.R;

public class SeekPreference extends Preference implements SeekBar.OnSeekBarChangeListener
{
/**
 * Last value persisted or restored; compared against the bar to skip redundant writes.
 */
private int progress;
/**
 * Fallback for getPersistedInt when nothing is stored; PreferencesFragment fills it from the prefs
 * class.
 */
private int defValue;
private final boolean isPro;
private String seekStartText;
private int seekMax = 100;
private enum SeekMode {PERCENT_MODE, ARRAY_MODE}
private SeekMode mode = SeekMode.PERCENT_MODE;
private String seekEndText;


private String[] seekValues;
private boolean hasBeenBinded = false;
/**
 * Last requested enabled state, kept so that onCreateView can reapply it.
 */
private boolean isEnabled = true;

@Override protected View onCreateView(ViewGroup parent)
{
    View v = super.onCreateView(parent);
    // The R.id.pro badge is visible only for pro preferences.
    View proView = v.findViewById(R.id.pro);
    if (isPro)
    {
        proView.setVisibility(View.VISIBLE);
    }
    else
    {
        proView.setVisibility(View.GONE);
    }
    PrefSeekBar seek = (PrefSeekBar)v.findViewById(R.id.seek);
    seek.setOnSeekBarChangeListener(this);
    if (mode == SeekMode.ARRAY_MODE)
    {
        seek.setArrayValues(seekValues);
    }
    else if (mode == SeekMode.PERCENT_MODE)
    {
    }
    // A max of 0 leaves the bar's own maximum in place.
    if (seekMax != 0)
    {
        seek.setMax(seekMax);
    }
    // Re-read from storage each time a row view is created.
    progress =getPersistedInt(defValue);

    seek.setProgress(progress);
    setEnabled(isEnabled);
    return v;
}

@Override
public void setEnabled(boolean enabled)
{
    isEnabled = enabled;
    // The pro lock overrides the request; the request stays in isEnabled, so a later call applies
    // it once the lock lifts.
    if(!App.isPro() && isPro && !App.getPlacedStatus())
    {
        super.setEnabled(false);
    }
    else if(enabled)
    {
        super.setEnabled(true);
    }
    else
    {
        super.setEnabled(false);
    }
}

@Override protected void onBindView(View view)
{
    super.onBindView(view);
}

public SeekPreference(Context context, AttributeSet attrs)
{
    super(context, attrs);
    setWidgetLayoutResource(R.layout.pref_seekbar_widget);
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AllPreferences);
    // Defaults to 100 when the attribute is absent.
    setSeekMax(typedArray.getInt(R.styleable.AllPreferences_max, 100));
    isPro = typedArray.getBoolean(R.styleable.AllPreferences_pro, false);
    String values = typedArray.getString(R.styleable.AllPreferences_values);
    typedArray.recycle();
    if(values != null)
    {
        // "a,b,c" becomes three labels and switches to ARRAY_MODE; the bar then needs one label
        // for each value from 0 to max.
        setSeekValues(values.split(","));
        setEnabled(true);
    }
}

public void setCurText(TextView textView, int progress)
{
    // Labels are used only when there is one for each value from 0 to seekMax.
    if (seekValues != null && seekValues.length > seekMax)
    {
        // Progress must be within the array.
        textView.setText(seekValues[progress]);
    }
}

public void setSeekMax(int seekMax)
{
    this.seekMax = seekMax;
}

public void setSeekStartText(String seekStartText)
{
    this.seekStartText = seekStartText;
}

public void setSeekEndText(String seekEndText)
{
    this.seekEndText = seekEndText;
}

public void setSeekValues(String[] seekValues)
{
    this.seekValues = seekValues;
    mode = SeekMode.ARRAY_MODE;
}

@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
{
    // Offers every move to the change listener but ignores its answer; nothing is stored until
    // touch ends.
    callChangeListener(progress);
}

@Override public void onStartTrackingTouch(SeekBar seekBar)
{
}

@Override public void onStopTrackingTouch(SeekBar seekBar)
{
    // Persists only when the released value differs from the stored one.
    if(seekBar.getProgress() != progress)
    {
        setProgress(seekBar.getProgress(),true);
    }
}

protected void setProgress(int prog, boolean notifyChanged)
{
    // Clamps to 0..seekMax, e.g. 120 with max 100 becomes 100, and -5 becomes 0.
    if (prog > seekMax)
    {
        prog = seekMax;
    }
    if (prog < 0)
    {
        prog = 0;
    }
    if(prog != progress)
    {
        persistInt(prog);
        progress = prog;
        // commit writes the "needUpdate" flag synchronously to the default shared preferences.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("needUpdate",true).commit();
        if(notifyChanged)
        {
            notifyChanged();
        }
    }
}

@Override protected Parcelable onSaveInstanceState()
{
    final Parcelable superState = super.onSaveInstanceState();
    // Persistent preferences reload from storage, so only non-persistent ones carry progress in
    // the bundle.
    if(isPersistent())
        // No need to save instance state since it's persistent
        return superState;

    final SavedState myState = new SavedState(superState);
    myState.progress = progress;
    return myState;
}

@Override protected void onRestoreInstanceState(Parcelable state)
{
    if(state==null || !state.getClass().equals(SavedState.class))
    {
        // Didn't save state for us in onSaveInstanceState
        super.onRestoreInstanceState(state);
        // The returned value is discarded.
        getPersistedInt(0);
        return;
    }

    SavedState myState = (SavedState) state;
    super.onRestoreInstanceState(myState.getSuperState());
    progress =myState.progress;
}

/**
 * Carries progress through a parcel for non-persistent preferences.
 */
static class SavedState extends BaseSavedState
{
    int progress;

    public SavedState(Parcel source)
    {
        super(source);
        progress = source.readInt();
    }

    @Override public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeInt(progress);
    }

    public SavedState(Parcelable superState)
    {
        super(superState);
    }

    /**
     * The Parcelable contract needs this static CREATOR to rebuild the state.
     */
    public static final Parcelable.Creator<SavedState> CREATOR =
            new Parcelable.Creator<SavedState>() {
                @Override
                public SavedState createFromParcel(Parcel in) {
                    return new SavedState(in);
                }

                @Override
                public SavedState[] newArray(int size) {
                    return new SavedState[size];
                }
            };
}

/**
 * Must be called before onCreateView to affect the first read of the stored value.
 */
public void setDefValue(int defValue)
{
    this.defValue=defValue;
}

}

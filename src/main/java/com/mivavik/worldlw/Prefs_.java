/*
 * Gives typed access to a fixed set of string, int, long and boolean settings kept in the app's
 * default SharedPreferences. Each reader method ties one key string to its default value, and the
 * returned field object is used to read the stored value. Writes go through edit(), whose
 * PrefsEditor_ methods wrap the same key strings without defaults and return the editor type, so
 * several puts can be chained before the editor is applied. The reader side and the editor side
 * share nothing but the SharedPreferences instance, so a key must be spelled identically in both
 * places or the written value is never read back.
 */
package com.mivavik.worldlw;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class Prefs_
    extends SharedPreferencesHelper
{


    private Context context_;

    public Prefs_(Context context) {
        // Binding to the default preference file means any other code that calls
        // getDefaultSharedPreferences with these key strings reads and writes the same values.
        super(PreferenceManager.getDefaultSharedPreferences(context));
        context_ = context;
    }

    /**
     * Each call builds a fresh editor over the same SharedPreferences, so puts made on one editor
     * are not visible through another editor until they have been applied.
     */
    public Prefs_.PrefsEditor_ edit() {
        return new Prefs_.PrefsEditor_(getSharedPreferences());
    }

    /**
     * The empty-string default lets callers tell "nothing recorded yet" apart from a stored
     * message without a separate flag.
     */
    public StringPrefField lastXDataError() {
        return stringField("lastXDataError", "");
    }

    public StringPrefField xDataError() {
        return stringField("xDataError", "");
    }

    /**
     * Starts at 0 on a fresh install, because the key is absent until the first write through the
     * editor.
     */
    public IntPrefField launchCounter() {
        return intField("launchCounter", 0);
    }

    /**
     * Stored as a long rather than an int, so it can hold values above Integer.MAX_VALUE; it reads
     * as 0L until written.
     */
    public LongPrefField map_random_start_time() {
        return longField("map_random_start_time", 0L);
    }

    public IntPrefField map_random_interval() {
        return intField("map_random_interval", 0);
    }

    public StringPrefField map_filter_countries() {
        // The default is the literal string "All Countries", so a reader that compares against
        // that string treats an unset key and an explicit choice of it the same way.
        return stringField("map_filter_countries", "All Countries");
    }

    public BooleanPrefField map_filter_offline() {
        return booleanField("map_filter_offline", false);
    }

    public BooleanPrefField cam_max_dist() {
        return booleanField("cam_max_dist", false);
    }

    /**
     * Integer settings fall back to their defaults (60 here, 80 for elevation) whenever the key is
     * missing, so the default value effectively defines behaviour on first launch.
     */
    public IntPrefField parallax() {
        return intField("parallax", 60);
    }

    public IntPrefField elevation() {
        return intField("elevation", 80);
    }

    public IntPrefField oscillation() {
        return intField("oscillation", 0);
    }

    public IntPrefField air_speed() {
        return intField("air_speed", 2);
    }

    public IntPrefField air_size() {
        return intField("air_size", 2);
    }

    public IntPrefField air_count() {
        return intField("air_count", 1);
    }

    /**
     * Boolean defaults differ per key: shadows and the jet variant start enabled, while the
     * fighter and propeller variants start disabled.
     */
    public BooleanPrefField air_shadow() {
        return booleanField("air_shadow", true);
    }

    public BooleanPrefField air_jet() {
        return booleanField("air_jet", true);
    }

    public IntPrefField air_jet_color() {
        return intField("air_jet_color", 70);
    }

    public IntPrefField air_jet_brightness() {
        return intField("air_jet_brightness", 70);
    }

    public BooleanPrefField air_fighter() {
        return booleanField("air_fighter", false);
    }

    public IntPrefField air_fighter_color() {
        return intField("air_fighter_color", 0);
    }

    public IntPrefField air_fighter_brightness() {
        return intField("air_fighter_brightness", 70);
    }

    public BooleanPrefField air_propeller() {
        return booleanField("air_propeller", false);
    }

    public IntPrefField air_propeller_color() {
        return intField("air_propeller_color", 45);
    }

    public IntPrefField air_propeller_brightness() {
        return intField("air_propeller_brightness", 70);
    }

    public IntPrefField cumulus_count() {
        return intField("cumulus_count", 3);
    }

    public IntPrefField cumulus_shadow() {
        return intField("cumulus_shadow", 40);
    }

    public IntPrefField cumulus_speed() {
        return intField("cumulus_speed", 70);
    }

    public IntPrefField cirrus_opacity() {
        return intField("cirrus_opacity", 80);
    }

    public IntPrefField cirrus_speed() {
        return intField("cirrus_speed", 70);
    }

    /**
     * The self-referencing type parameter lets every put on a returned field give back
     * PrefsEditor_ itself, which is what makes chained writes compile.
     */
    public final static class PrefsEditor_
        extends EditorHelper<Prefs_.PrefsEditor_>
    {


        /**
         * Package-private, so code outside this package has to obtain an editor through edit().
         */
        PrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * Editor fields take only the key and no default, because a default is used only when
         * reading.
         */
        public StringPrefEditorField<Prefs_.PrefsEditor_> lastXDataError() {
            return stringField("lastXDataError");
        }

        public StringPrefEditorField<Prefs_.PrefsEditor_> xDataError() {
            return stringField("xDataError");
        }

        /**
         * A read-modify-write such as incrementing this counter needs a read from the Prefs_ side
         * followed by a put here, since the editor has no way to read the current value.
         */
        public IntPrefEditorField<Prefs_.PrefsEditor_> launchCounter() {
            return intField("launchCounter");
        }

        public LongPrefEditorField<Prefs_.PrefsEditor_> map_random_start_time() {
            return longField("map_random_start_time");
        }

        public IntPrefEditorField<Prefs_.PrefsEditor_> map_random_interval() {
            return intField("map_random_interval");
        }

        public StringPrefEditorField<Prefs_.PrefsEditor_> map_filter_countries() {
            return stringField("map_filter_countries");
        }

        public BooleanPrefEditorField<Prefs_.PrefsEditor_> map_filter_offline() {
            return booleanField("map_filter_offline");
        }

        public BooleanPrefEditorField<Prefs_.PrefsEditor_> cam_max_dist() {
            return booleanField("cam_max_dist");
        }

        public IntPrefEditorField<Prefs_.PrefsEditor_> parallax() {
            return intField("parallax");
        }

        public IntPrefEditorField<Prefs_.PrefsEditor_> elevation() {
            return intField("elevation");
        }

        public IntPrefEditorField<Prefs_.PrefsEditor_> oscillation() {
            return intField("oscillation");
        }

        public IntPrefEditorField<Prefs_.PrefsEditor_> air_speed() {
            return intField("air_speed");
        }

        public IntPrefEditorField<Prefs_.PrefsEditor_> air_size() {
            return intField("air_size");
        }

        public IntPrefEditorField<Prefs_.PrefsEditor_> air_count() {
            return intField("air_count");
        }

        public BooleanPrefEditorField<Prefs_.PrefsEditor_> air_shadow() {
            return booleanField("air_shadow");
        }

        public BooleanPrefEditorField<Prefs_.PrefsEditor_> air_jet() {
            return booleanField("air_jet");
        }

        public IntPrefEditorField<Prefs_.PrefsEditor_> air_jet_color() {
            return intField("air_jet_color");
        }

        public IntPrefEditorField<Prefs_.PrefsEditor_> air_jet_brightness() {
            return intField("air_jet_brightness");
        }

        public BooleanPrefEditorField<Prefs_.PrefsEditor_> air_fighter() {
            return booleanField("air_fighter");
        }

        public IntPrefEditorField<Prefs_.PrefsEditor_> air_fighter_color() {
            return intField("air_fighter_color");
        }

        public IntPrefEditorField<Prefs_.PrefsEditor_> air_fighter_brightness() {
            return intField("air_fighter_brightness");
        }

        public BooleanPrefEditorField<Prefs_.PrefsEditor_> air_propeller() {
            return booleanField("air_propeller");
        }

        public IntPrefEditorField<Prefs_.PrefsEditor_> air_propeller_color() {
            return intField("air_propeller_color");
        }

        public IntPrefEditorField<Prefs_.PrefsEditor_> air_propeller_brightness() {
            return intField("air_propeller_brightness");
        }

        public IntPrefEditorField<Prefs_.PrefsEditor_> cumulus_count() {
            return intField("cumulus_count");
        }

        public IntPrefEditorField<Prefs_.PrefsEditor_> cumulus_shadow() {
            return intField("cumulus_shadow");
        }

        public IntPrefEditorField<Prefs_.PrefsEditor_> cumulus_speed() {
            return intField("cumulus_speed");
        }

        public IntPrefEditorField<Prefs_.PrefsEditor_> cirrus_opacity() {
            return intField("cirrus_opacity");
        }

        /**
         * Each key on the editor side mirrors a reader method of the same name above, so a setting
         * added to one side needs a matching entry on the other.
         */
        public IntPrefEditorField<Prefs_.PrefsEditor_> cirrus_speed() {
            return intField("cirrus_speed");
        }

    }

}

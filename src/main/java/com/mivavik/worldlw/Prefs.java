/*
 * Declares the app-wide preference keys and their defaults. AndroidAnnotations generates a class
 * from this interface, and its accessors, used as App.getPrefs().air_speed().get() in
 * ObjectsStorage, read the values from the application's default shared preferences.
 */
package com.mivavik.worldlw;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.APPLICATION_DEFAULT)
public interface Prefs {

    public int launchCounter();

    @DefaultInt(80)
    public int elevation();

    /**
     * [0...100]%
     */
    @DefaultInt(80)
    public int cirrus_opacity();

    /**
     * Divided by 100 in ObjectsStorage and passed to the map shader as u_mode for the cirrus
     * layer.
     */
    @DefaultInt(70)
    public int cirrus_speed();

    public boolean cam_max_dist();

    @DefaultBoolean(true)
    public boolean air_jet();

    @DefaultBoolean(false)
    public boolean air_fighter();

    @DefaultBoolean(false)
    public boolean air_propeller();

    @DefaultInt(2)
    public int air_speed();

    @DefaultInt(2)
    public int air_size();

    @DefaultBoolean(true)
    public boolean air_shadow();

    /**
     * An index 0..3 into ObjectsStorage's count table, not a count; the default of 1 means 5
     * planes.
     */
    @DefaultInt(1)
    public int air_count();

    /**
     * Hue slider 0..100, which ObjectsStorage multiplies by 3.6 to get degrees. The matching
     * brightness value is multiplied by 0.01.
     */
    @DefaultInt(70)
    public int air_jet_color();

    @DefaultInt(70)
    public int air_jet_brightness();

    @DefaultInt(0)
    public int air_fighter_color();

    @DefaultInt(70)
    public int air_fighter_brightness();

    @DefaultInt(45)
    public int air_propeller_color();

    @DefaultInt(70)
    public int air_propeller_brightness();

    @DefaultInt(70)
    public int cumulus_speed();

    @DefaultInt(40)
    public int cumulus_shadow();

    /**
     * An index 0..3 into the cloud count table; the default of 3 means 25 cumulus clouds.
     */
    @DefaultInt(3)
    public int cumulus_count();

    @DefaultInt(60)
    public int parallax();

    @DefaultInt(0)
    public int oscillation();

    @DefaultBoolean(false)
    public boolean map_filter_offline();

    @DefaultString("All Countries")
    public String map_filter_countries();

    @DefaultInt(0)
    public int map_random_interval();

    @DefaultLong(0L)
    public long map_random_start_time();

    public String xDataError();

    public String lastXDataError();
}

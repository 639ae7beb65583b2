/*
 * Keeps a static registry of map content items keyed by id, gathered from private internal
 * storage, a memory-card folder and the bundled assets, plus online entries built from a list of
 * ParseObjects. The constructor sets storage paths, scans, and then resolves the active map from
 * preferences. Selection needs the scan first because it looks ids up in items. A card-stored
 * active map is copied into internal storage, so getActiveMapPath points there, while asset maps
 * are used in place. UI lists filter items by pro flag, country and online source, and countries
 * collects each distinct country met while building items.
 */
package com.mivavik.worldlw;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mivavik.enginelw.StorageInfo;
import com.mivavik.enginelw.opengl.TexSource;
import com.parse.ParseObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Content {
	
	private final static String CONTENT_SUBPATH = "files";
	
	public enum ContentStorage{INTERNAL_SDCARD, NO_SDCARD, EXTERNAL_SDCARD};

	private static final String DEFAULT_MAP = "landscapes_01";
	
	/**
	 * Shared by every instance, since all fields except prefContentLocation and parseList are
	 * static; a later scan overwrites any entry with the same id.
	 */
	public static HashMap<String, ContentItem> items = new HashMap<String, ContentItem>();
	
	private static String internalStorageContentPath;
	
	private static String cardContentPath;
	
	
	/**
	 * Starts as NO_SDCARD and is raised by tunePathes; scanContent reads the card only when this
	 * matches a mount that exists.
	 */
	public ContentStorage prefContentLocation;
	
	private static String prefActiveMap;

	/**
	 * Either a filesystem path or an asset-relative path, set only by
	 * selectAndCopyActiveMapToInternalStorage and selectDefaultMap; it stays unset if neither
	 * finds a usable item.
	 */
	private static String activeMapPath;
	private static final String TAG = Content.class.getSimpleName();
	
	protected static final String TEMP_CONTENT_FOLDER = "download_temp";
		
	public Content(){
		
		App.log(TAG, "building content...");
		// Order matters: paths must be set before scanning, and the scan must fill items before
		// onPrefsHasBeenChanged looks up the active id.
		prefContentLocation = ContentStorage.NO_SDCARD;
		tunePathes();
		scanContent();
		onPrefsHasBeenChanged();
	}
	
	public void tunePathes(){
		StorageInfo.determineStorageInfo();
		
		internalStorageContentPath = App.getContext().getDir("files", Context.MODE_PRIVATE).getPath();
		// An external card wins over an internal one; with neither, cardContentPath keeps its
		// previous value, which is null on first run, and the location stays NO_SDCARD.
		if(StorageInfo.externalCardMount != null){
			prefContentLocation = ContentStorage.EXTERNAL_SDCARD;
			cardContentPath =  StorageInfo.externalCardMount + "/"  + App.getContext().getPackageName() + "/" + CONTENT_SUBPATH;
		}else if(StorageInfo.internalCardMount != null){
			prefContentLocation = ContentStorage.INTERNAL_SDCARD;
			cardContentPath =  StorageInfo.internalCardMount + "/" + App.getContext().getPackageName() + "/" + CONTENT_SUBPATH;
		}
		
	}

	public void scanContent(){
		// Both collections are rebuilt from scratch, so online entries added by scanParse are
		// dropped and must be re-added after every call.
		items.clear();
		countries.clear();
		
		countries.add(ALL_COUNTRIES);
		// Order matters: a card entry replaces an internal one with the same id, and an asset with
		// a known id re-points that item at the asset folder, so an id present in assets ends with
		// ASSET source.
		scanContentFromInternal();
		if((StorageInfo.externalCardMount != null && prefContentLocation == ContentStorage.EXTERNAL_SDCARD) 
			|| (StorageInfo.internalCardMount != null && prefContentLocation == ContentStorage.INTERNAL_SDCARD)){
			scanContentFromCard();
		}
		scanContentFromAssets();
		
	}
	
	/**
	 * Copies recursively. Directories are made with mkdir, so targetLocation's parent must already
	 * exist, and files are streamed in 1 KB chunks.
	 */
	public static void copyDirectoryOneLocationToAnotherLocation(File sourceLocation, File targetLocation)
	        throws IOException { 

	    if (sourceLocation.isDirectory()) { 

	        if (!targetLocation.exists()) { 

	            targetLocation.mkdir(); 
	        } 

	        if (targetLocation.exists()) {
	            // Names come from list() while the count comes from listFiles(), both read from
	            // the same directory.
	            String[] children = sourceLocation.list();
	            File[] list = sourceLocation.listFiles();
	            for (int i=0; i<(list != null?list.length:0); i++) {

	                copyDirectoryOneLocationToAnotherLocation(new File(sourceLocation, children[i]), new  File(targetLocation, children[i]));
	            }
	        } else {
	            App.log(TAG, "Can not create folder for active content into internal storage");
	        }
	    } else {

	        InputStream in = new FileInputStream(sourceLocation);
	        OutputStream out = null;
	        try {
	            out = new FileOutputStream(targetLocation);

	            // Copy the bits from instream to outstream 
	            byte[] buf = new byte[1024];
	            int len;
	            // read returns -1 at end of stream, which ends the loop.
	            while ((len = in.read(buf)) > 0) { 

	            	out.write(buf, 0, len); 
	            } 

	        } finally {
	            in.close();
	            if (out != null)
	                out.close();
	        }
	     }
	} 


	
	private static void scanContentFromCard() {
		File dir = new File(cardContentPath);
		
		File[] list = dir.listFiles();
		if(list != null && list.length > 0){
			for(File f:list){
				// Skips the download staging folder that ContentItem.download creates under the
				// same card path.
				if(f.isDirectory() && !f.getName().equals(Content.TEMP_CONTENT_FOLDER)){
					ContentItem ci = new ContentItem(f.getName(), f.getAbsolutePath(), TexSource.MEMORY_CARD);
					items.put(f.getName(), ci);
					addCountry(ci.getCountry());
				}
			}
		}
	}

	/**
	 * Entries here use their folder's absolute path, as the card entries do. Any exception, including a missing
	 * directory, leaves the registry without internal items.
	 */
	private static void scanContentFromInternal() {
		try{
			File dir = new File(internalStorageContentPath);
			
			for(File f:dir.listFiles()){
				if(items.get(f) == null){
					ContentItem ci = new ContentItem(f.getName(), f.getAbsolutePath(), TexSource.MEMORY_CARD);
					items.put(f.getName(), ci);
					addCountry(ci.getCountry());
				}
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private static void scanContentFromAssets() {
		
		try {
			// Asset paths are relative to the asset root, such as files/landscapes_01, and are
			// resolved through the AssetManager rather than the filesystem.
			String[] list = App.getContext().getAssets().list(CONTENT_SUBPATH);
			for(String s:list){
				if(items.get(s) == null){
					ContentItem ci = new ContentItem(s, CONTENT_SUBPATH + "/" + s, TexSource.ASSET);
					items.put(s, ci);
					addCountry(ci.getCountry());
				}else{
					// Keeps the existing item but switches it to the asset copy and rereads its
					// description.
					items.get(s).buildPaths(CONTENT_SUBPATH + "/" + s, TexSource.ASSET);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}


	/**
	 * Resolves activeMapPath for prefActiveMap. A MEMORY_CARD item is copied into
	 * internalStorage/<id> unless that folder already exists, after deleting every other subfolder
	 * there, so internal storage holds only the active map and the path becomes
	 * internal/<id>/<id>. Asset items are used in place, and an unknown id or a failed copy falls
	 * back to the default map.
	 */
	private static void selectAndCopyActiveMapToInternalStorage(){
		ContentItem activeItem = items.get(prefActiveMap);
		if(activeItem != null && activeItem.getSource() == TexSource.MEMORY_CARD){
			File internalStorageActiveMapFolderPath = new File(internalStorageContentPath);
			File internalStorageActiveMapPath = new File(internalStorageActiveMapFolderPath.getPath(), prefActiveMap);
			
			if(!internalStorageActiveMapPath.exists()){
				App.log(TAG, "copying active content to internal storage...");
				//clean
				String[] list = internalStorageActiveMapFolderPath.list();
				for(String s:list){
					File f = new File(internalStorageContentPath, s);
					if(f.isDirectory() && !f.getName().equals(prefActiveMap))
						deleteRecursive(f);
				}
				
				// The parent of pathToMap is the item's folder, since buildPaths appends /id to
				// it.
				File cardActiveMapPath = new File(activeItem.getPathToMap()).getParentFile();
				try {
					copyDirectoryOneLocationToAnotherLocation(cardActiveMapPath, internalStorageActiveMapPath);
				} catch (IOException e) {
					App.log(TAG, "can not copy active map to internal storage. Emergency select default active item from assets");
					// The partial copy is removed so the exists check above does not take it as
					// complete next time.
					deleteRecursive(internalStorageActiveMapPath);
					selectDefaultMap();
					return;
				}
				
			}
			activeMapPath = new File(internalStorageActiveMapPath.getPath(), prefActiveMap).getPath();
		}else if(activeItem != null && activeItem.getSource() == TexSource.ASSET){
			activeMapPath = activeItem.getPathToMap();
		}else{
			App.log(TAG, "active item is absent. Emergency select default active item from assets");
			selectDefaultMap();
		}
		
	}

	/**
	 * Switches to DEFAULT_MAP only when it is in items as an asset; otherwise prefActiveMap and
	 * activeMapPath stay unchanged, and the returned item may be null.
	 */
	private static ContentItem selectDefaultMap() {
		ContentItem activeItem = items.get(DEFAULT_MAP);
		if(activeItem != null && activeItem.getSource() == TexSource.ASSET){
			prefActiveMap = activeItem.getId();
			activeMapPath = activeItem.getPathToMap();
		}
		return activeItem;
	}

	/**
	 * Depth-first: children go before their directory, since File.delete removes only empty
	 * directories; failed deletes are ignored.
	 */
	static void deleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles() == null? new File[0] : fileOrDirectory.listFiles())
	            deleteRecursive(child);

	    fileOrDirectory.delete();
	}
	
	
	public static void onPrefsHasBeenChanged(){
    	App.log(TAG, "reading shared preferences for content...");
		// A missing key falls back to DEFAULT_MAP.
		prefActiveMap = App.getPrefs().getSharedPreferences().getString("contentId", DEFAULT_MAP);
		App.log(TAG, "active map: " + prefActiveMap);
		
		selectAndCopyActiveMapToInternalStorage();
	}
	
	public static String getActiveMapPath() {
		
		return activeMapPath;
	}

	public static TexSource getAciveMapSource() {
		ContentItem item = items.get(prefActiveMap);
		if(item == null){
			item = selectDefaultMap();
		}
		return item.getSource();
	}
	
	public static String getCardContentPath() {
		return cardContentPath;
	}

	/**
	 * Order follows the HashMap and is unspecified.
	 */
	public String[] getMapsList(){
		Set<String> keySet = items.keySet();
		return keySet.toArray(new String[keySet.size()]);
	}
	
	/**
	 * May change prefActiveMap as a side effect when the stored id is no longer in items.
	 */
	public static String getActiveMapId() {
		ContentItem item = items.get(prefActiveMap);
		if(item == null)
			selectDefaultMap();
		return prefActiveMap;
	}

	public String getPreviewPath(String id) {
		return items.get(id).getPathToPreview();
	}

	public ContentItem getItem(String contentid) {
		return items.get(contentid);
	}

	/**
	 * Only stores the choice under contentId, the key onPrefsHasBeenChanged reads, and sets
	 * needUpdate; activeMapPath is not recomputed here.
	 */
	public void setActiveMapId(String activeMapId) {
		prefActiveMap = activeMapId;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("contentId", activeMapId);
		editor.putBoolean("needUpdate", true);
		editor.commit();
	}

	protected static final String ALL_COUNTRIES = "All Countries";
	private static ArrayList<String> countries = new ArrayList<String>(); 
	public List<ParseObject> parseList;
	
	/**
	 * Keeps non-pro items whose country matches, or any country for ALL_COUNTRIES, and drops
	 * ONLINE items when isoffline is set.
	 */
	public String[] getFreeMapsList(String country, boolean isoffline) {
		ArrayList<String> ar = new ArrayList<String>(items.keySet());
		for(Iterator<String> it = ar.iterator(); it.hasNext(); ){
			String key = it.next();
			if(!items.get(key).isPro() && !(isoffline && items.get(key).getSource() == TexSource.ONLINE)){
				if(country.equals(ALL_COUNTRIES) || items.get(key).getCountry().equals(country)){
					//pass
				}else{
					it.remove();
				}
			}else{
				it.remove();
			}
		}

		// Sorts by the number after the first underscore: landscapes_01 gives 1 and landscapes_10
		// gives 10, so 01 comes first. Each kept id must have a numeric second part, or parseInt
		// throws.
		Collections.sort(ar, new Comparator<String>(){

			@Override
			public int compare(String lhs, String rhs) {
				int i;
				int ln = Integer.parseInt(lhs.split("_")[1]);
				int rn = Integer.parseInt(rhs.split("_")[1]);
				
				if(ln < rn)
					i = -1;
				else if(ln == rn)
					i = 0;
				else
					i = 1;
				return i;
			}});
		
		return ar.toArray(new String[ar.size()]);
	}

	/**
	 * Same filter with the pro test inverted; the result is left unsorted.
	 */
	public String[] getProMapsList(String country, boolean isoffline) {
		ArrayList<String> ar = new ArrayList<String>(items.keySet());
		for(Iterator<String> it = ar.iterator(); it.hasNext(); ){
			String key = it.next();
			if(items.get(key).isPro() && !(isoffline && items.get(key).getSource() == TexSource.ONLINE)){
				if(country.equals(ALL_COUNTRIES) || items.get(key).getCountry().equals(country)){
					//pass
				}else{
					it.remove();
				}
			}else{
				it.remove();
			}
		}
		return ar.toArray(new String[ar.size()]);
	}

	
	/**
	 * Deletes the folders of all MEMORY_CARD items, both internal and card copies, then rebuilds
	 * items. scanContent drops online entries, so scanParse re-adds them from parseList before the
	 * default map is chosen.
	 */
	public void deleteLocal() {

		for(Iterator<String> it = items.keySet().iterator();it.hasNext(); ){
			String key = it.next();
			ContentItem item = items.get(key);
			if(item.getSource() == TexSource.MEMORY_CARD)
				item.deleteLocal();
		}
		scanContent();
		scanParse();
		
		selectDefaultMap();
	}

	/**
	 * Adds an ONLINE item for each ParseObject whose name is not already a local id, so a
	 * downloaded map keeps its local entry; then sorts countries, ALL_COUNTRIES included.
	 */
	public void scanParse() {
		if(parseList != null){
			for(ParseObject po : parseList){
				String poId = po.get("name").toString();
				if(getItem(poId) == null){
					ContentItem ci = new ContentItem(poId, po);
					items.put(poId, ci);
					addCountry(ci.getCountry());
				}
			}
		}
		Collections.sort(countries);
	}

	private static void addCountry(String country) {
		if(country != null && !countries.contains(country))
			countries.add(country);
		
	}

	public void setActiveMapRandom() {
		ArrayList<String> ar = new ArrayList<String>(items.keySet());
		for(Iterator<String> it = ar.iterator(); it.hasNext(); ){
			String key = it.next();
			if(items.get(key).getSource() == TexSource.ONLINE){
				it.remove();
			}
		}
		// Math.random is in [0,1), so the index runs from 0 to size-1; with 4 items, 0.9 gives
		// index 3.
		int res = (int) (Math.random() * ar.size());
		setActiveMapId(ar.get(res));
	}

	/**
	 * Returns the live list, so callers see later scans.
	 */
	public ArrayList<String> getCountries() {
		return countries;
	}
}

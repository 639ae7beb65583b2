/*
 * Describes one map: its id, folder and file paths, description, country, pro flag and where it
 * lives (ASSET, MEMORY_CARD or ONLINE). Local items get their paths from buildPaths and read a
 * small JSON description file beside the map, while online items take the same fields from a
 * ParseObject. download fetches an online item's preview and two map textures one after another
 * into a temp folder on the card. It then copies that folder to the card and turns the item into a
 * MEMORY_CARD item. Progress goes to a ContentViewCallback, and isCancelDownloading lets
 * abortDownload silence callbacks still pending.
 */
package com.mivavik.worldlw;

import android.widget.Toast;

import com.mivavik.enginelw.opengl.GLInfo;
import com.mivavik.enginelw.opengl.TexSource;
import com.mivavik.worldlw.ui.ContentViewCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ProgressCallback;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentItem {

	private String id;
	private String pathToFolder;
	private String pathToMap;
	private String pathToPrev;
	private String desc;
	public String getDesc() {
		return desc;
	}

	public String getCountry() {
		return country;
	}

	private TexSource source = TexSource.ASSET;
	private String country;
	/**
	 * Set only by the ParseObject constructor; items built from a folder keep false, since
	 * fillDesc does not read the pro value that createDescFile writes.
	 */
	private boolean isPro;
	public ParseObject parseObject = null;
	private boolean isCancelDownloading;
	/**
	 * Card staging folder for the current download; set by download and deleted by abortDownload.
	 */
	private File tempDir;
	private static final String PRE_EXT = ".pr";
	private static final String DESC_EXT = ".d";
	private static final String MAP_1_EXT = "_1_" ;
	private static final String MAP_2_EXT = "_2_" ;
	
	/**
	 * No paths are set here; they come from buildPaths once a download finishes.
	 */
	public ContentItem(String id, ParseObject po){
		source = TexSource.ONLINE;
		this.id = id;
		parseObject = po;
		isPro = po.getBoolean("pro");
		desc = po.getString("desc");
		country = po.getString("country");
	}
	
	public ContentItem(String id, String pathtofolder, TexSource source) {
		this.id = id;
		buildPaths(pathtofolder, source);
	}

	public void deleteLocal() {
		File dir = new File(pathToFolder);
		Content.deleteRecursive(dir);
		
	}
	
	public void buildPaths(String pathtofolder, TexSource source) {
		this.pathToFolder = pathtofolder;
		// pathToMap is folder/id, such as files/landscapes_01/landscapes_01 for an asset; it
		// serves as a base name rather than a full file name, and the preview shares it.
		this.pathToMap = pathtofolder + "/" + id;
		this.pathToPrev = pathToMap;
		this.source = source;
		fillDesc();
	}
	
	private void fillDesc() {
		// The description file is id + .d inside the item folder.
		File f = new File(pathToFolder, id + ContentItem.DESC_EXT);
		
		if(source == TexSource.MEMORY_CARD && f.exists()){
			try {
				Reader reader = new FileReader(f);
				StringBuilder sb = new StringBuilder();
				char[] buffer = new char[16384];
				int len;
				// Any failure leaves desc and country as they were; optString yields an empty
				// string for a missing key.
				while((len = reader.read(buffer)) > 0){
					sb.append(buffer, 0, len);
				}
				reader.close();
				JSONObject json = new JSONObject(sb.toString());
				this.desc = json.optString("desc");
				this.country = json.optString("country");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}else if(source == TexSource.ASSET){
			try {
				// For assets the File only builds the relative path handed to the AssetManager.
				InputStream is = App.getContext().getAssets().open(f.getPath());

			    BufferedReader r = new BufferedReader(new InputStreamReader(is));
			    StringBuilder total = new StringBuilder();
			    String line;
			    // readLine drops line breaks, which JSON parsing does not need.
			    while ((line = r.readLine()) != null) {
			        total.append(line);
			    }
			    is.close();
			    
			    JSONObject json = new JSONObject(total.toString());
				this.desc = json.optString("desc");
				this.country = json.optString("country");
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only ONLINE items with a ParseObject start downloading. Each stage's done callback starts
	 * the next, so the chain runs preview, then map part 1, then part 2.
	 */
	public void download(ContentViewCallback callback) {
		if(source == TexSource.ONLINE && parseObject != null){
			isCancelDownloading = false; 
			String cardContentPath = Content.getCardContentPath();
			tempDir = new File(cardContentPath, Content.TEMP_CONTENT_FOLDER);
			if(!tempDir.exists() && !tempDir.mkdirs()){
				Toast.makeText(App.getContext(), App.getContext().getString(R.string.er_map_download) + App.getContext().getString(R.string.er_create_temp), Toast.LENGTH_SHORT).show();
				abortDownload(callback);
				return;
			}
			
			callback.setProgress(0);
			final ParseFile pf = parseObject.getParseFile("preview");
			
			Runnable r = new Runnable() { 
			    @Override 
			    public void run() { 
			    	pf.getDataInBackground(new DownloadContentListener(callback, DownloadMode.PREVIEW), new ProgressContentListener(callback, 0, 30));
			    } 
			}; 
			
			// run is called directly on the current thread; the background work comes from
			// getDataInBackground.
			r.run();	
			
		}
	}
	
	/**
	 * Writes country, desc and pro as JSON to id + .d in the temp folder, the file fillDesc reads
	 * after the move.
	 */
	private void createDescFile(){
		File f = new File(tempDir, id + DESC_EXT);
		try{
			JSONObject obj = new JSONObject();
			
			obj.put("country", country);
			obj.put("desc", desc);
			obj.put("pro", isPro);
	        FileWriter file = new FileWriter(f);
	        try {
	            file.write(obj.toString());
	            file.flush();
	        } finally {
	            file.close();
	        }

		}catch(IOException e){
	        e.printStackTrace();
	     } catch (JSONException e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Also the normal end of a successful download, which calls it from a finally block to drop
	 * the temp folder and inactivate the callback.
	 */
	public void abortDownload(ContentViewCallback callback){
		isCancelDownloading = true;
		Content.deleteRecursive(tempDir);
		callback.inactivate();
	}
	
	
	private class DownloadContentListener implements GetDataCallback{

		private ContentViewCallback callback;
		private DownloadMode mode;

		public DownloadContentListener(ContentViewCallback cb, DownloadMode mode) {
			this.callback = cb;
			this.mode = mode;
		}
		
		@Override
		public void done(byte[] bytes, ParseException e) {
			// A cancelled download ends the chain silently; an error aborts it, as a failed write does.
			if(e == null && !isCancelDownloading){
				switch(mode){
					case PREVIEW:
						if(createContentFile(bytes, id + PRE_EXT)){
							callback.setProgress(30);
							// Texture names use the current ETC resolution: mapEtc_1_<res> online
							// and id_1_<res>.pkm on disk.
							final ParseFile pf = parseObject.getParseFile("mapEtc_1_" + GLInfo.etcResolutions[GLInfo.curResIndex]);
							pf.getDataInBackground(new DownloadContentListener(callback, DownloadMode.MAP_1), new ProgressContentListener(callback, 30, 30));
						}
						break;
					case MAP_1:
						if(createContentFile(bytes, id + MAP_1_EXT + GLInfo.etcResolutions[GLInfo.curResIndex] + ".pkm")){
							callback.setProgress(60);
							final ParseFile pf = parseObject.getParseFile("mapEtc_2_" + GLInfo.etcResolutions[GLInfo.curResIndex]);
							pf.getDataInBackground(new DownloadContentListener(callback, DownloadMode.MAP_2), new ProgressContentListener(callback, 60, 30));
						}
						break;
					case MAP_2:
						if(createContentFile(bytes, id + MAP_2_EXT + GLInfo.etcResolutions[GLInfo.curResIndex] + ".pkm")){
							createDescFile();
							callback.setProgress(100);
							String cardContentPath = Content.getCardContentPath();
							File destDir = new File(cardContentPath, id);
							if(!destDir.exists())
								destDir.mkdirs();
							try {
								Content.copyDirectoryOneLocationToAnotherLocation(tempDir, destDir);
								// Clearing parseObject and rebuilding paths turns this into a
								// MEMORY_CARD item pointing at the card copy.
								parseObject = null;
								buildPaths(destDir.getAbsolutePath(), TexSource.MEMORY_CARD);
								
								callback.update();
								Toast.makeText(App.getContext(), App.getContext().getString(R.string.n_map_downloaded), Toast.LENGTH_SHORT).show();
								
							} catch (IOException e1) {
								Toast.makeText(App.getContext(), App.getContext().getString(R.string.er_map_download) + App.getContext().getString(R.string.er_io), Toast.LENGTH_SHORT).show();
								e1.printStackTrace();
								// A half copy is no map: the next scan would list it.
								Content.deleteRecursive(destDir);
							} finally{
								abortDownload(callback);
							}

						}
						break;
				}
			}else if(!isCancelDownloading){
				Toast.makeText(App.getContext(), App.getContext().getString(R.string.er_map_download) + e.getMessage(), Toast.LENGTH_SHORT).show();
				abortDownload(callback);
			}

		}
		
		/**
		 * Returns true only when all bytes were written; on failure it has already shown a message
		 * and aborted, so callers just stop the chain.
		 */
		public boolean createContentFile(byte[] bytes, String fileName) {
			boolean created = false;
			File f = null;
			try {
				f = new File(tempDir, fileName);
				f.createNewFile();
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
				try {
					bos.write(bytes);
					bos.flush();
				} finally {
					bos.close();
				}
				created = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(App.getContext(), App.getContext().getString(R.string.er_map_download) + App.getContext().getString(R.string.er_content_file_create), Toast.LENGTH_SHORT).show();
				abortDownload(callback);
			} catch (IOException e) {
				Toast.makeText(App.getContext(), App.getContext().getString(R.string.er_map_download) + App.getContext().getString(R.string.er_io), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				abortDownload(callback);
			}
			return created;
		}
		
	}
	private class ProgressContentListener implements ProgressCallback {
		private ContentViewCallback callback;
		private final int start;
		private final int range;

		public ProgressContentListener(ContentViewCallback callback, int start, int range) {
			this.callback = callback;
			this.start = start;
			this.range = range;
		}
		@Override
		public void done(Integer progress) {
			// Maps 0-100 onto start..start+range; start 30, range 30 and progress 50 give 45.
			callback.setProgress((int) (progress / 100.f * range) + start);
		}
		
	}
	
	public String getPathToMap() {
		return pathToMap;
	}

	public void setPathToMap(String pathToMap) {
		this.pathToMap = pathToMap;
	}

	public void setSource(TexSource source) {
		this.source = source;
		
	}
	
	public TexSource getSource() {
		return source;
	}

	public String getId() {
		
		return id;
	}

	public String getPathToPreview() {
		// Prefers the downloaded .pr preview and falls back to .jpg.
		File f = new File(pathToPrev + PRE_EXT);
		return f.exists() ? pathToPrev + PRE_EXT : pathToPrev + ".jpg";
	}

	public boolean isPro() {
		return this.isPro;
	}

	private static enum DownloadMode{MAP_1, MAP_2, PREVIEW};


	
}

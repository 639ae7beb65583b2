/*
 * Builds the map list screen: preview rows, a country filter spinner, an offline-only checkbox and
 * a banner shown to free users when an ad is available. onCreateView sets up the image loader,
 * views, animations and listeners, and scans local content. onActivityCreated creates the adapters
 * and, when online, fetches the Parse "Content" list in the background before filling the list.
 * fillAdapter rebuilds both adapters from the saved filters, so the spinner and checkbox listeners
 * save the new filter and call it again. Adv calls setAdvBlock whenever ad availability changes.
 */
package com.mivavik.worldlw.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.mivavik.worldlw.App;
import com.mivavik.worldlw.R;
import com.mivavik.worldlw.utils.NetworkUtils;
import com.mivavik.worldlw.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

public class ContentFragment extends Fragment {
	public ImageLoader imageLoader;
	protected ContentArrayAdapter adapter;
	protected LinearLayout mapForFreeView;
	protected Animation slideDown;
	protected Animation slideUp;
	private DefActivity defActivity;
	private ListView picsView;
	private Spinner countriesView;
	private CheckBox offlineView;

	private ArrayAdapter<String> countriesAdapter;

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		imageLoader = ImageLoader.getInstance();
		// Previews are fetched through PrevImageDownloader, and the memory cache is capped at 20
		// percent of the app's available memory.
		final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(App.getContext()).imageDownloader(new PrevImageDownloader()).memoryCacheSizePercentage(20).build();
		imageLoader.init(config);

		View fragmentView = inflater.inflate(R.layout.content_fragment, container);

		picsView = (ListView) fragmentView.findViewById(R.id.list);
		countriesView = (Spinner) fragmentView.findViewById(R.id.spinner);
		offlineView = (CheckBox) fragmentView.findViewById(R.id.offline);
		mapForFreeView = (LinearLayout) fragmentView.findViewById(R.id.mapforfree);
		// The banner starts hidden; setAdvBlock below shows it at once if an ad was already
		// available.
		mapForFreeView.setVisibility(View.INVISIBLE);

		slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
		slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
		// Overrides the durations given in the animation resources, so both slides take 2000 ms.
		final int configMediumAnimTime = 2000;
		slideDown.setDuration(configMediumAnimTime);
		slideUp.setDuration(configMediumAnimTime);

		setAdvBlock(Adv.checkAvaliableAdv());

		App.getContent().tunePathes();
		App.getContent().scanContent();

		picsView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// Image loading pauses only during a fling and only when Utils.hasHoneycomb() is
				// false; every other scroll state resumes it.
				final boolean flingScroll = scrollState == SCROLL_STATE_FLING;
				if (flingScroll) {
					if (!Utils.hasHoneycomb()) {
						imageLoader.pause();
					}
				} else {
					imageLoader.resume();
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		countriesView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes getCountries(), the same list fillAdapter puts into the
				// spinner, so it maps straight to a country name. The filter is saved first
				// because fillAdapter reads the filters back from preferences.
				App.getPrefs().map_filter_countries().put(App.getContent().getCountries().get(position));
				fillAdapter();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		offlineView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				App.getPrefs().map_filter_offline().put(isChecked);
				fillAdapter();
			}
		});

		return fragmentView;
	}

	/**
	 * Does nothing for pro users. Both branches post their work with runOnUiThread, so callers
	 * such as the AdColony listener can call this from any thread. true makes the banner visible
	 * and slides it up; false hides it without animation. getActivity() must be non-null when this
	 * is called.
	 */
	public void setAdvBlock(boolean state) {
		if (!App.isPro()) {
			if (state) {
				// show anim
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mapForFreeView.setVisibility(View.VISIBLE);
						mapForFreeView.startAnimation(slideUp);
						// getView() is null before onCreateView returns or after the view is
						// destroyed, hence the check.
						View v = getView();
						if (v != null) {
							v.postInvalidate();
						}
					}
				});
			} else {
				// hide
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mapForFreeView.setVisibility(View.INVISIBLE);
					}
				});
			}
		}
	}

	@Override public void onResume() {
		super.onResume();
		imageLoader.resume();
		// Redraws the rows on return, so highlights such as the active map reflect changes made
		// while paused.
		adapter.notifyDataSetChanged();
	}

	@Override public void onPause() {
		super.onPause();
		if (imageLoader != null) {
			imageLoader.pause();
		}
		// Closes the shared download dialog so that it does not stay open over the paused screen.
		if (adapter.downloadDlg != null) {
			adapter.downloadDlg.dismiss();
		}
	}

	@Override public void onDestroyView() {
		super.onDestroyView();
		adapter.clear();
	}

	@Override public void onDestroy() {
		super.onDestroy();
		// Releases the ImageLoader singleton; onCreateView initializes it again when the fragment
		// is recreated, and ContentView skips loading while it is not initialized.
		imageLoader.destroy();
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		defActivity = (DefActivity) getActivity();

		// fillAdapter works on both adapters, so it can run only from this point on; the listeners
		// set in onCreateView rely on that.
		adapter = new ContentArrayAdapter(getActivity(), R.layout.content_list_item, this);
		countriesAdapter = new ArrayAdapter<String>(App.getContext(), R.layout.country_spinner_item);

		// Online, the query prefers the network and falls back to its cache. The callback stores
		// the result and rescans only on success, but fills the list either way, so a failed query
		// still shows local maps. Offline, a toast is shown and the list is filled from local
		// content at once.
		if (NetworkUtils.isConnectionExist()) {
			ParseQuery<ParseObject> query = ParseQuery.getQuery("Content");
			query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
			query.findInBackground(new FindCallback<ParseObject>() {
				public void done(List<ParseObject> parseObjects, ParseException e) {
					if (e == null) {
						App.getContent().parseList = parseObjects;
						App.getContent().scanParse();
					}
					fillAdapter();
				}
			});
		} else {
			Toast.makeText(App.getContext(), getString(R.string.n_no_connection), Toast.LENGTH_SHORT).show();
			fillAdapter();
		}
		// fillAdapter fills the adapters, not the views, so it works whether the callback runs
		// before or after they are attached here.
		picsView.setAdapter(adapter);
		countriesView.setAdapter(countriesAdapter);
	}

	/**
	 * Rebuilds both lists from the saved country and offline filters. Free map ids come first; if
	 * any pro maps match, a "PRO" header entry comes before them. Example: 3 free and 2 pro
	 * matches give 6 entries: the 3 free ids, "PRO", then the 2 pro ids. With 0 pro matches no
	 * header is added. The spinner is then set to the saved country.
	 */
	public void fillAdapter() {
		adapter.clear();
		countriesAdapter.clear();

		String[] freeMaps = App.getContent().getFreeMapsList(App.getPrefs().map_filter_countries().get(), App.getPrefs().map_filter_offline().get());
		adapter.addAll(freeMaps);

		final String[] proMaps = App.getContent().getProMapsList(App.getPrefs().map_filter_countries().get(), App.getPrefs().map_filter_offline().get());

		if (proMaps.length > 0) {
			adapter.add("PRO");
			adapter.addAll(proMaps);
		}

		countriesAdapter.addAll(App.getContent().getCountries());

		countriesView.setSelection(App.getContent().getCountries().indexOf(App.getPrefs().map_filter_countries().get()));
		offlineView.setChecked(App.getPrefs().map_filter_offline().get());
	}

	public DefActivity getDefActivity() {
		return defActivity;
	}
}

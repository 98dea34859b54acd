/*
 * Shows a region's blue-chip wine names. The country given to newInstance is kept in the fragment
 * arguments. It picks the header image and description, and it is the key into the map that
 * BlueChipsLoader shares. Tapping a name logs an analytics event and pushes a WineResultsFragment
 * for that name. The map is read as it stands when the view is built, so the loader must have
 * filled it by then.
 */
package com.pridatra.wineratings.wine.picks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridatra.wineratings.ContentFragment;
import com.pridatra.wineratings.R;
import com.pridatra.wineratings.wine.results.WineResultsFragment;

import java.util.HashMap;
import java.util.List;

public class BlueChipFragment extends ContentFragment {

	private static final String ITALY = "Italy";
	private static final String CALIFORNIA = "California";
	private static final String FRANCE = "France";

	ImageView image;
	HashMap<String, List<String>> blueChips;
	public View blueChipsView;
	private ListView nameList;
	TextView text;

	/**
	 * The country goes into the arguments so that both onCreateView and getActionBarTitle can read
	 * it back after the fragment is recreated.
	 */
	public static BlueChipFragment newInstance(String country) {
		BlueChipFragment fragment = new BlueChipFragment();
		Bundle bundle = new Bundle();
		bundle.putString("country", country);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		final String country = getArguments().getString("country");
		blueChipsView = inflater.inflate(R.layout.fragment_blue_chips, null);
		blueChips = BlueChipsLoader.getInstance().getBlueChips();
		// This is null when the country has no entry or the loader has not yet put it, and
		// BlueChipsAdapter then reports zero rows.
		final List<String> names = blueChips.get(country);

		image = blueChipsView.findViewById(R.id.image);
		text = blueChipsView.findViewById(R.id.text);

		// Only the three constants set an image and text; any other country keeps whatever the
		// layout defines.
		switch (country) {
			case CALIFORNIA:
				image.setImageResource(R.drawable.california);
				text.setText(R.string.blue_chip_description_california);
				break;
			case FRANCE:
				image.setImageResource(R.drawable.france);
				text.setText(R.string.blue_chip_description_france);
				break;
			case ITALY:
				image.setImageResource(R.drawable.italy);

				text.setText(R.string.blue_chip_description_italy);
				break;
		}

		nameList = blueChipsView.findViewById(R.id.blue_chip_regions);
		nameList.setAdapter(new BlueChipsAdapter(names));
		nameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The event text joins both values; for example, country France and name Bordeaux
				// give "Blue Chips: France, Bordeaux".
				getMainActivity().getNewAnalytics().exploreList("Blue Chips: " + country + ", " + names.get(position));
				pushFragment(WineResultsFragment.newInstance(names.get(position),true));
			}
		});

		return blueChipsView;
	}

	@Override
	public String getActionBarTitle() {
		return getArguments().getString("country");
	}
}

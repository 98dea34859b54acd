/*
 * Binds a list of names to rows of the blue_chip_card layout, reusing row views and caching each
 * row's TextView in a ViewHolder tag.
 */
package com.pridatra.wineratings.wine.picks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.R;

import java.util.List;

public class BlueChipsAdapter extends BaseAdapter
{
	private List<String> names;

	public BlueChipsAdapter(List<String> names)
	{
		this.names = names;
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty, so the list view draws no rows instead of calling into it.
		return (names != null) ? names.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return names.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		// Only new rows are inflated and tagged; recycled rows already carry their holder, which
		// saves repeated findViewById lookups.
		if(convertView == null)
		{
			convertView = MainApplication.getLayoutInflater().inflate(R.layout.blue_chip_card, parent, false);
			holder = new ViewHolder();
			holder.name = convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(names.get(position));

		return convertView;
	}


	public static class ViewHolder
	{
		protected TextView name;
	}
}

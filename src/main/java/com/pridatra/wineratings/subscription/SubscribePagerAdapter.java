/*
 * A pager adapter over a fixed list of prebuilt views. Each page is the list's view at that
 * position, added to the container when instantiated and removed when destroyed. A page matches
 * its object by identity. The list is kept by reference, so a change to it needs
 * notifyDataSetChanged.
 */
package com.pridatra.wineratings.subscription;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class SubscribePagerAdapter extends PagerAdapter
{
  ArrayList<View> views;

  public SubscribePagerAdapter(ArrayList<View> views)
  {
    this.views = views;
  }

  @Override
  public int getCount()
  {
    return views.size();
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position)
  {
    container.addView(views.get(position));
    return views.get(position);
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object)
  {
    container.removeView(views.get(position));
  }

  @Override
  public boolean isViewFromObject(View view, Object object)
  {
    return (view == object);
  }


}

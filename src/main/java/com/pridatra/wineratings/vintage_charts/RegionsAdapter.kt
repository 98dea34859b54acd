/*
 * Shows a list of regions as flag_circle cells in a RecyclerView. Each cell shows a flag drawable
 * found by the region name, the name itself, and a blue circle only for regions that
 * ViewedRegionsManager does not report as viewed. A tap on a cell's card passes that row's Region
 * to the listener given at construction.
 */
package com.pridatra.wineratings.vintage_charts

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.pridatra.wineratings.R

class RegionsAdapter(val regions: List<Region>, val context: Context?, val onItemClickListener: OnItemClickListener) : RecyclerView.Adapter<RegionsAdapter.ViewHolder>() {

    private val mOnItemClickListener: OnItemClickListener

    init {
        this.mOnItemClickListener = onItemClickListener
    }

    /**
     * Looks up the four child views once per inflated cell, so rebinding a recycled cell reuses
     * them.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val flag = view.findViewById<View>(R.id.flag) as ImageView
        val text = view.findViewById<View>(R.id.flag_text) as TextView
        val circle = view.findViewById<View>(R.id.blue_circle) as ImageView
        val card = view.findViewById<View>(R.id.flag_layout) as LinearLayout
    }

    interface OnItemClickListener {
        fun onItemClick(region: Region)
    }

    override fun getItemCount(): Int {
        return regions.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.flag_circle, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val region = regions[position]
        // region.name must be non-null here and in the viewed lookup below.
        holder.flag.setImageResource(getFlag(region.name!!))
        holder.text.text = region.name
        val viewed = ViewedRegionsManager.getInstance().viewed(region.name!!)
        viewed!!
        if (viewed) {
            // INVISIBLE rather than GONE keeps the circle's space in the layout whether or not it
            // is shown.
            holder.circle.visibility = View.INVISIBLE
        } else {
            holder.circle.visibility = View.VISIBLE
        }
        // The listener is set again on every bind and captures this row's region, so a recycled
        // holder reports the region it now shows.
        holder.card.setOnClickListener { view -> mOnItemClickListener.onItemClick(region) }
    }

    /**
     * Builds a drawable name from the region, e.g. "New Zealand" becomes "flag_new_zealand" in the
     * app's package. getIdentifier returns 0 when no drawable by that name exists.
     */
    private fun getFlag(name: String): Int {
        return context!!.resources.getIdentifier(
                "flag_" + name.replace(" ", "_").toLowerCase(),
                "drawable",
                context.packageName
        )
    }
}

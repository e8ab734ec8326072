/*
 * Renders one row of mediation data as a clickable list item. bind reads the info and unit at the
 * same index, colors the row by the unit's status and writes a title and a description line. The
 * bound unit is kept so that a click toggles its ignore mode.
 */
package app.testsuit

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cleversolutions.ads.mediation.MediationUnit
import com.cleversolutions.ads.testsuit.R

class MediationViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

    private val titleView: TextView = view.findViewById(R.id.content)
    private val descriptionView: TextView = view.findViewById(R.id.description)
    private var unit: MediationUnit? = null

    init {
        view.setOnClickListener(this)
    }

    /**
     * A missing unit or "Pending" gets one color, and "Skipped", "Not supported" and "Awake" share
     * a second. Any other status picks one of two more colors depending on whether the unit has a
     * cached ad.
     */
    private fun getStatusColor(): Int {
        val unit = unit
        return when (unit?.status) {
            null, "Pending" -> Color.argb(255, 179, 229, 255)
            "Skipped" -> Color.argb(255, 255, 224, 178)
            "Not supported" -> Color.argb(255, 255, 224, 178)
            "Awake" -> Color.argb(255, 255, 224, 178)
            else -> if (unit.isAdCached)
                Color.argb(255, 165, 214, 167) else
                Color.argb(255, 239, 154, 154)
        }
    }

    fun bind(data: MediationData, index: Int) {
        val info = data.infos[index]
        // units must have an entry at every index of infos. A null entry means the network was not
        // requested.
        val unit = data.units[index]
        this.unit = unit
        itemView.setBackgroundColor(getStatusColor())
        // For index 0, identifier "Net", lvl 2 and a bid unit with cpm 0.5, the title reads "1.
        // Net lvl2 - Bid:$: 0.5000. ". With no unit it ends in "- Not requested".
        val title = StringBuilder()
        title.append(index + 1)
        title.append(". ")
        title.append(info.identifier)
        if (info.lvl != 0) {
            title.append(" lvl")
            title.append(info.lvl)
        }
        title.append(" - ")
        if (unit != null)
            when (unit.priceAccuracy) {
                0 -> title.append("Floor:$")
                1 -> title.append("Bid:$")
            }
        title.append(
            when {
                unit == null -> "Not requested"
                else -> String.format(": %.4f. ", unit.cpm)
            }
        )
        titleView.text = title.toString()
        val description = when {
            unit == null -> ""
            else -> buildString {
                // The network name is left out when the identifier already begins with it.
                // Newlines are stripped from the error so the description stays on one line.
                if (!unit.identifier.startsWith(unit.network)) append(unit.network)
                append('v')
                append(unit.versionInfo)
                append(' ')
                if (unit.status.isNotEmpty())
                    append(" ").append(unit.status)
                append(" ").append(unit.error.replace("\n", ""))
            }
        }
        descriptionView.text = description
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    override fun onClick(v: View?) {
        // Does nothing if no row has been bound yet.
        unit?.toggleIgnoreMode()
    }

    override fun toString(): String {
        return super.toString() + " '" + titleView.text + "'"
    }

}

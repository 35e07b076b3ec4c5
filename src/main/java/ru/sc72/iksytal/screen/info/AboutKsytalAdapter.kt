/*
 * Lists four info entries, each built from a title, site and text string resource, in rows that
 * reuse the item_contact layout. Each title becomes an HTML link to its entry's site and is made
 * tappable. The separate site field is blanked and the layout's second contact block is hidden, so
 * a row shows only the linked title and the text. The entries are read once, when the adapter is
 * constructed.
 */
package ru.sc72.iksytal.screen.info

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.item_contact.view.*
import ru.sc72.iksytal.R
import ru.sc72.iksytal.model.Info

class AboutKsytalAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is filled from context resources at construction, and getItemCount and binding read
     * this fixed four-element array.
     */
    private val infos = defaultInfos()
    private val inflater = LayoutInflater.from(context)

    /**
     * Each call reads the resources again and returns a new array; the adapter itself uses only
     * the copy held in infos.
     */
    fun defaultInfos(): Array<Info> {
        return arrayOf(
                Info(
                        title = context.resources.getString(R.string.info_1_title),
                        site = context.resources.getString(R.string.info_1_site),
                        text = context.resources.getString(R.string.info_1_text)
                ),
                Info(
                        title = context.resources.getString(R.string.info_2_title),
                        site = context.resources.getString(R.string.info_2_site),
                        text = context.resources.getString(R.string.info_2_text)
                ),
                Info(
                        title = context.resources.getString(R.string.info_3_title),
                        site = context.resources.getString(R.string.info_3_site),
                        text = context.resources.getString(R.string.info_3_text)
                ),
                Info(
                        title = context.resources.getString(R.string.info_4_title),
                        site = context.resources.getString(R.string.info_4_site),
                        text = context.resources.getString(R.string.info_4_text)
                )
        )
    }

    override fun getItemCount() = infos.size

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_contact, parent, false)
        return ContactViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val info = infos[position]
        // This builds the markup <a href="site">title</a> and parses it into a Spanned, so the
        // title text renders as a link to the site.
        holder.itemView.title.text = Html.fromHtml("<a href=\"${info.site}\">${info.title}</a>")
        holder.itemView.title.isClickable = true
        // LinkMovementMethod makes the link span react to taps; without it the link would only be
        // drawn.
        holder.itemView.title.movementMethod = LinkMovementMethod.getInstance()
        // The site is already carried by the link, so its own field is cleared, and this happens
        // on every bind because holders are recycled.
        holder.itemView.site.text = ""
        holder.itemView.text.text = info.text

        // The item_contact layout also holds a second contact block with its own write button, and
        // these rows hide all of it.
        holder.itemView.view2.visibility = View.GONE
        holder.itemView.write2.visibility = View.GONE
        holder.itemView.title2.visibility = View.GONE
        holder.itemView.site2.visibility = View.GONE
        holder.itemView.text2.visibility = View.GONE
    }

    /**
     * This holder adds nothing of its own; binding reaches the views through the kotlinx synthetic
     * properties on itemView.
     */
    class ContactViewHolder(val itemView: View) : RecyclerView.ViewHolder(itemView)
}

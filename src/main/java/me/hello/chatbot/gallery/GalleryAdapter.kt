/*
 * Keeps its own list of image strings, which a caller replaces as a whole through
 * notifyDataSetChanged(list), and RecyclerView then rebinds every cell. Each bind loads the string
 * into the inflated ImageView with Glide and sets a click listener that passes the tapped view and
 * its position to onClick.
 */
package me.hello.chatbot.gallery

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import me.hello.chatbot.R

/**
 * Grid cells of image paths or URLs, each loaded with Glide; a tap reports the cell and its position.
 */
class GalleryAdapter(val context: Context, private val onClick: (View, Int) -> Unit) :
    RecyclerView.Adapter<GalleryAdapter.ViewHolder>() {

    private val images = ArrayList<String>()

    class ViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    /**
     * The entries are added to the adapter's own list, so later changes to the caller's list are
     * not seen until the next call.
     */
    fun notifyDataSetChanged(list: List<String>) {
        images.clear()
        images.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false) as ImageView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Glide.with(holder.imageView.context).load(images[position]).into(holder.imageView)
        // The position is read when the click happens, not at bind time, so it stays correct after
        // items move without a rebind.
        holder.imageView.setOnClickListener { onClick(it, holder.bindingAdapterPosition) }
    }

    override fun getItemCount() = images.size
}

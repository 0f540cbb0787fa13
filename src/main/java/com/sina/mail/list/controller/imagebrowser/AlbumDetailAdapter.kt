/*
 * Shows a RecyclerView list of MultiplexImage items loaded with Glide, and lets the user pick
 * images into a CheckedImageSelector that every row shares. Binding reads selectMode to show or
 * hide each row's CheckView and its number. Each bound row gets ImageItemListener objects for
 * image taps, long-presses and check taps. A long-press turns select mode on and adds the image,
 * and a check tap toggles it. When a pick changes, every row is rebound with notifyDataSetChanged
 * and the selection is reported to the ImageSelectionListener.
 */
package com.sina.mail.list.controller.imagebrowser

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.jelly.mango.MultiplexImage
import com.sina.mail.list.R
import com.sina.mail.list.view.CheckView

/**
 * With the no-argument constructor, images and context stay null, so the list is empty and nothing
 * loads. mSelectedImageItemCollection must then be set through updateSelectedImageItemCollection
 * before it is read, because reading a lateinit property before it is assigned throws.
 */
class AlbumDetailAdapter(): RecyclerView.Adapter<AlbumDetailAdapter.AlbumDetailViewHolder>() {

    private var images: ArrayList<MultiplexImage>? = null
    private var context: Context? = null
    var listener: ImageSelectionListener? = null
        /**
         * Only setImageSelectionListener can assign it from outside.
         */
        private set
    lateinit var mSelectedImageItemCollection: CheckedImageSelector
    /**
     * Setting this directly does not rebind rows; updateSelectMode also refreshes them.
     */
    var selectMode: Boolean = false

    constructor(images: ArrayList<MultiplexImage>, context: Context, currPosition: Int): this() {
        this.images = images
        this.context = context
        // A currPosition of -1 starts the selector with null; any other value seeds it with that
        // image, so 2 seeds the third image, and an index outside the list throws.
        mSelectedImageItemCollection = CheckedImageSelector(if (currPosition == -1) null else images[currPosition])
    }

    override fun getItemCount(): Int = this.images?.size ?: 0

    override fun onCreateViewHolder(viewGroup: ViewGroup, p1: Int): AlbumDetailViewHolder {
        val view = LayoutInflater.from(viewGroup.context).
            inflate(R.layout.item_image_detail, viewGroup, false)
        return AlbumDetailViewHolder(view)
    }

    override fun onBindViewHolder(holder: AlbumDetailViewHolder, position: Int) {
        var multiImage = images?.get(position)

        // With no context, the row keeps whatever its ImageView already shows.
        context?.let {
            // Prefers the oPath value and falls back to tPath only when oPath is null.
            val url = multiImage?.oPath ?: multiImage?.tPath
            Glide.with(it)
                    .load(url)
                    .transition (
                            GenericTransitionOptions<Drawable>()
                            .transition(android.R.anim.slide_in_left))
                    .transition(DrawableTransitionOptions()
                    .crossFade(150))
                    .apply(RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.icon_unloadimg)
                    .error(R.drawable.icon_unloadimg))
                    .thumbnail(0.5F)
                    .into(holder.imageView)
        }

        multiImage?.let {
            // The same listener class serves both taps and long-presses. Position is captured at
            // bind time, so rebinding is what keeps it current.
            holder.imageView.setOnClickListener(object : ImageItemListener(position, it, holder){})
            holder.imageView.setOnLongClickListener(object : ImageItemListener(position, it,holder){})
        }
        if (selectMode) {
            holder.checkView.visibility = View.VISIBLE
            holder.checkView.isCountable = true
            // The number is read from the selector each bind, which is why every change to the
            // selection calls notifyDataSetChanged.
            holder.checkView.checkedNum = mSelectedImageItemCollection.indexOfImage(multiImage)
            multiImage?.let {
                holder.checkView.setOnClickListener(object : ImageItemListener(position, it, holder) {})
            }
        } else {
            holder.checkView.visibility = View.GONE
        }
    }

    fun updateSelectedImageItemCollection(selectedImageItemCollection: CheckedImageSelector) {
        mSelectedImageItemCollection = selectedImageItemCollection
        notifyDataSetChanged()
    }

    fun updateSelectMode(selectM: Boolean) {
        if (!selectM) {
            // Turning select mode off empties the selection, so no stale numbers come back when it
            // is turned on again.
            mSelectedImageItemCollection.clearImages()
        }
        selectMode = selectM
        notifyDataSetChanged()
    }

    /**
     * It is inner so it can change the adapter's selectMode and selector. Each use is an anonymous
     * subclass.
     */
    inner open class ImageItemListener(private val position: Int, private val item: MultiplexImage, private val holder: AlbumDetailViewHolder) : View.OnClickListener, View.OnLongClickListener {
        override fun onLongClick(p0: View?): Boolean {
            holder.checkView.isCountable = true
            selectMode = true
            // If the image is already picked, the press is still consumed, but nothing is rebound
            // and the listener is not called.
            if (mSelectedImageItemCollection.containsImage(item)) {
                return true
            } else {
                mSelectedImageItemCollection.addImage(item)
                notifyDataSetChanged()
                listener?.onSelectionStarted(mSelectedImageItemCollection.toList())
                return true
            }
        }

        override fun onClick(p0: View?) {
            val checkId = holder.checkView.id
            // Taps are told apart by view id: a tap on the check view toggles the pick, and any
            // other tap is an item click.
            if (p0?.id == checkId) {
                holder.checkView.isCountable = true
                if (mSelectedImageItemCollection.containsImage(item)) {
                    mSelectedImageItemCollection.removeImage(item)
                } else {
                    mSelectedImageItemCollection.addImage(item)
                }
                notifyDataSetChanged()
                listener?.onSelectionChanged(mSelectedImageItemCollection.toList())
            } else {
                listener?.onItemClick(position, item)
            }
        }
    }

    class AlbumDetailViewHolder (view: View): RecyclerView.ViewHolder (view) {
        val imageView= view.findViewById<ImageView>(R.id.item_detail_iv)
        val checkView = view.findViewById<CheckView>(R.id.check_view)
    }

    /**
     * listener
     */
    interface ImageSelectionListener {
        /**
         * This is called only when a long-press adds an image. A tap on the image calls
         * onItemClick, and a check tap calls onSelectionChanged.
         */
        fun onSelectionStarted(initialSelectionImages: ArrayList<MultiplexImage>)
        fun onItemClick(imagePosition: Int, albumImage: MultiplexImage)
        fun onSelectionChanged(selectedItem: ArrayList<MultiplexImage>)
    }

    fun setImageSelectionListener(listener: ImageSelectionListener) {
        this.listener = listener
    }

    /**
     * Returns a copy of the selection in pick order; later selection changes do not show up in it.
     */
    fun getSelectedImages(): ArrayList<MultiplexImage> {
        return mSelectedImageItemCollection.toList()
    }
}

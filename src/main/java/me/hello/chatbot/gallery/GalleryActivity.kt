package me.hello.chatbot.gallery

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.stfalcon.imageviewer.StfalconImageViewer
import com.yanzhenjie.album.widget.divider.Api21ItemDivider
import com.yanzhenjie.album.widget.divider.Divider

import me.hello.chatbot.BaseActivity
import me.hello.chatbot.R
import me.hello.chatbot.ad.AdKey
import me.hello.chatbot.extensions.isFreeApp

/**
 * Shows the image paths passed in the "images" extra as a grid.
 */
class GalleryActivity : BaseActivity() {

    private lateinit var adView: AdView
    private val imageList = ArrayList<String>()

    /**
     * Returns an anchored adaptive banner size whose dp width matches the ad container, or the
     * full screen width if the container has not been laid out yet.
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = findViewById<FrameLayout>(R.id.ad_view_container4).width.toFloat()

        // The container reports 0 until layout has run, which is the case when this runs from
        // onCreate, so the screen width in pixels is used instead.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        // AdSize takes dp. For example, 1080 px at density 2.75 gives 392 dp.
        val adWidth = (adWidthPixels / density).toInt()

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)

        // A missing extra leaves the list empty, so the empty text is shown instead of the grid.
        intent.getStringArrayListExtra("images")?.let { list ->
            imageList.addAll(list)
        }

        findViewById<TextView>(R.id.emptyTextView).visibility = if (imageList.isEmpty()) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(R.id.recyclerView).visibility = if (imageList.isEmpty()) View.GONE else View.VISIBLE

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 4)
        val decoration: Divider = Api21ItemDivider(0, 10, 10)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(decoration)

        // A tap opens a full-screen pager over the whole imageList, starting at the tapped cell.
        // Each page is loaded from its path by Glide.
        val galleryAdapter = GalleryAdapter(this) { itemView, position ->
            StfalconImageViewer.Builder<String>(itemView.context, imageList) { view, image ->
                Glide.with(view.context)
                    .load(image)
                    .into(view)
            }.withStartPosition(position).show()
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = galleryAdapter
        galleryAdapter.notifyDataSetChanged(imageList)

        findViewById<ImageView>(R.id.backImageView).setOnClickListener {
            finish()
        }

        // Only free builds create adView. Elsewhere the lateinit field stays unset, so it must not
        // be read outside loadAds.
        if (isFreeApp()) {
            findViewById<FrameLayout>(R.id.ad_view_container4).visibility = View.VISIBLE
            loadAds()
        } else {
            findViewById<FrameLayout>(R.id.ad_view_container4).visibility = View.GONE
        }
    }

    private fun loadAds() {
        adView = AdView(this)
        val adContainer = findViewById<FrameLayout>(R.id.ad_view_container4)
        adContainer.addView(adView)

        adView.adUnitId = getString(R.string.admob_banner_key)
        adView.adSize = getAdSize()
        adView.adListener = object : AdListener() {
            // Collapse the container on failure so no blank strip is left.
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                findViewById<FrameLayout>(R.id.ad_view_container4).visibility = View.GONE
            }
        }
        adView.loadAd(AdKey.getAdRequest())
    }
}

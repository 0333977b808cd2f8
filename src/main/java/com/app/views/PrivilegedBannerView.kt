/*
 * Inflates a banner layout and fills its title, subtitle and image from XML attributes once, in
 * the constructor chain that ends in the three-argument constructor. The image is loaded through
 * Glide, with all disk caching enabled, rather than set directly.
 */
package com.app.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.app.glide.GlideApp
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ixdania.R

class PrivilegedBannerView : ConstraintLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.privileged_banner_view, this)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PrivilegedBannerView)

        // Styleable indices: 0 = image, 1 = subtitle, 2 = title
        val bannerTitleTextView = findViewById<AppCompatTextView>(R.id.bannerTitleTextView)
        bannerTitleTextView.text = typedArray.getString(2)

        val bannerSubTitleTextView = findViewById<AppCompatTextView>(R.id.bannerSubTitleTextView)
        bannerSubTitleTextView.text = typedArray.getString(1)

        // When the image attribute is absent, or attrs is null, the default banner drawable is
        // returned, so a missing attribute still yields something to load.
        val bannerImageResource = typedArray.getResourceId(0, R.drawable.become_privileged_banner)
        val privilegedBannerImageView = findViewById<AppCompatImageView>(R.id.privilegedBannerImageView)

        GlideApp.with(context).load(bannerImageResource).diskCacheStrategy(DiskCacheStrategy.ALL).into(privilegedBannerImageView)

        // Recycled only after all three reads, since a recycled TypedArray must not be read again.
        typedArray.recycle()
    }
}

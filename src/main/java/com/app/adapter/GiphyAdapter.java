/*
 * Shows animated GIF thumbnails, each row holding an image and a progress spinner. addAll replaces
 * the whole set, add appends one item, and both trigger a redraw. getView reuses inflated rows
 * through the ViewHolder tag and hands each item's small-size URL to Glide, which loads and
 * animates the GIF in the row's image view.
 */
package com.app.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.app.glide.GlideApp;
import com.app.utils.Debug;
import com.app.utils.Utils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydalor.object.GiphyResponse.Giphy;

import java.util.ArrayList;

public class GiphyAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds the items in display order; getView reads them by position.
     */
    private ArrayList<Giphy> data = new ArrayList<Giphy>();
    private LayoutInflater infalter;
    private ImageLoader imageLoader;

    public GiphyAdapter(Context mContext) {
        this.context = mContext;
        infalter = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = Utils.initImageLoaderWithCacheFolder(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Giphy getItem(int positon) {
        return data.get(positon);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Adding items to arraylist
     *
     * @param mArrData
     *            It is the arraylist which is used to maintain the list of
     *            items which needs to be populated on the screen.
     */
    public void addAll(ArrayList<Giphy> mArrData) {
        try {
            // Clearing first makes this a replace; with a null list the clear still happens and
            // addAll then throws, so the adapter ends up empty.
            data.clear();
            data.addAll(mArrData);
        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        notifyDataSetChanged();
    }

    /**
     * Adding a single item to arraylist
     *
     * @param mArrData
     *            the item to append to the list shown on the screen.
     */
    public void add(Giphy mArrData) {
        try {
            // Appends to whatever the last addAll left, so the order of calls decides what is
            // shown.
            data.add(mArrData);
        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        notifyDataSetChanged();
    }

    /**
     * Holder Class for list item views
     */
    public class ViewHolder {
        ImageView gif;
        ProgressBar gifItemProgress;


    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();

            // Inflated only when no recycled row is offered; the holder then keeps the image and
            // spinner lookups for reuse.
            convertView = infalter.inflate(R.layout.gif_item, null);

            holder.gif = (ImageView) convertView.findViewById(R.id.gifItemImage);
            holder.gifItemProgress = (ProgressBar) convertView.findViewById(R.id.gifItemProgress);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {

            // Tints the spinner's indeterminate drawable on every bind; MULTIPLY keeps its shape
            // and scales its colors by the tint.
            holder.gifItemProgress.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.txt_ff6d00), PorterDuff.Mode.MULTIPLY);

            // If imagesObject, small or url is null, this throws before Glide is called, and the
            // catch reports it.
            Debug.e("GiphyAdapter", data.get(position).imagesObject.small.url);

            // Glide cancels any earlier request bound to the same ImageView, so a recycled row
            // does not show the previous item's GIF. asGif decodes an animated drawable, RESOURCE
            // stores the decoded, center-cropped result on disk, and skipMemoryCache(true) makes
            // every bind reload from that disk cache or the network.
            GlideApp.with(context)
                    .asGif()
                    .load(data.get(position).imagesObject.small.url)
                    .centerCrop()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .skipMemoryCache(true)
                    .into(holder.gif);


        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        return convertView;
    }

}

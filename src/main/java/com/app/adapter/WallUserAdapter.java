/*
 * Supplies a list view with rows that each show up to seven profile tiles, grouped into three rows
 * of three, two and two, taken from the AsymetricGridObject at that position. Callers fill the
 * backing list through addAll, add or addList, and each of these calls notifyDataSetChanged so the
 * list asks getView to rebind its rows. getView reuses a recycled row through its ViewHolder and
 * shows or hides each tile and row depending on which slots are non-null. For each tile it builds
 * a picture URL from the stored profile path and loads it with Glide; when Utils rejects the name
 * or the load fails, it shows a gender-based default image instead. It also places a member banner
 * beside the first row that holds an entry whose s_delimiter is 2, and on every twentieth position
 * it may ask Utils to show an ad to users not flagged as privileged.
 */
package com.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.app.utils.PreferenceField;
import com.app.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydalor.object.AsymetricGridObject;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * BaseAdapter subclass: the list view drives it through getCount, getItem and getView, and the add
 * methods push changes back by calling notifyDataSetChanged.
 */
public class WallUserAdapter extends BaseAdapter {

    /**
     * Obtained once from the activity's system service and reused for every row inflation.
     */
    private LayoutInflater infalter;
    /**
     * Backing list owned by the adapter. The add methods copy entries into it rather than keeping
     * the caller's list, so later edits to a caller's list do not show here. Position i in the
     * list view maps directly to index i.
     */
    private ArrayList<AsymetricGridObject> data = new ArrayList<>();
    /**
     * The activity used for system services, preferences, dp conversion and as the Glide owner, so
     * image requests follow this activity's lifecycle.
     */
    private Activity ctx;

    /**
     * Shared by all seven tiles of every row. Each tile carries its entry as its tag, so the view
     * passed to the listener identifies which entry was tapped.
     */
    private View.OnClickListener monClickListener;
    private View.OnLongClickListener monLongClickListener;
    private ImageLoader imageLoader;
    /**
     * Prefix for every picture URL. It is read once in the constructor, so a later change to the
     * preference is not seen until a new adapter is built.
     */
    private String ProfilePath = "";

    /**
     * Either listener may be null, and then getView attaches none of that kind. The profile path
     * defaults to an empty string when the preference is missing, and picture names are then used
     * with nothing in front of them.
     */
    public WallUserAdapter(Activity ctx, ImageLoader imageLoader, View.OnClickListener monClickListener, View.OnLongClickListener monLongClickListener) {
        this.ctx = ctx;
        this.monClickListener = monClickListener;
        this.monLongClickListener = monLongClickListener;

        infalter = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = imageLoader;
        ProfilePath = Utils.getPref(ctx, PreferenceField.PROFILE_PATH, "");

    }

    @Override
    public int getItemViewType(int position) {
        return 2;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public AsymetricGridObject getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so a front insert by add or addList gives every
        // existing entry a new id. For example, after one add, the entry that had id 0 now has id
        // 1.
        return position;
    }

    /**
     * Replaces the whole contents with the given entries. The clear runs before the copy, so if
     * the argument is null, addAll throws, the report is sent and the adapter is left empty.
     * notifyDataSetChanged runs in every case, so the list redraws whatever remains.
     */
    public void addAll(ArrayList<AsymetricGridObject> data) {

        try {
            this.data.clear();
            this.data.addAll(data);
        } catch (Exception ex) {
            Utils.sendExceptionReport(ex);
        }
        notifyDataSetChanged();

    }

    /**
     * Puts one entry at index 0, so it appears first and every existing entry moves down one
     * position. For example, with three entries the old first entry moves from position 0 to 1,
     * and getCount becomes 4.
     */
    public void add(AsymetricGridObject objAsymetricGridObject) {

        try {
            this.data.add(0, objAsymetricGridObject);
        } catch (Exception ex) {
            Utils.sendExceptionReport(ex);
        }
        notifyDataSetChanged();

    }

    /**
     * Inserts the whole list in front of the current entries and keeps its order: adding [A, B] to
     * [C] gives [A, B, C]. A null list makes addAll throw; the report is sent, the contents stay
     * as they were, and the list is still notified.
     */
    public void addList(ArrayList<AsymetricGridObject> arrayAsymetricGridObjects) {

        try {
            this.data.addAll(0, arrayAsymetricGridObjects);
        } catch (Exception ex) {
            Utils.sendExceptionReport(ex);
        }
        notifyDataSetChanged();

    }

    /**
     * Binds one row in this order: take the recycled view or inflate a new one, reset visibility,
     * place the banner, bind the seven tiles in slot order, attach the listeners, then set row
     * visibility from the same null checks. Everything after view creation runs inside one try
     * block, so an exception stops binding partway, is reported, and the row is still returned in
     * whatever state it reached.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A null convertView means no row is available for reuse, so a new layout is inflated and
        // its child views are looked up once and cached in a ViewHolder.
        if (convertView == null) {

            viewHolder = new ViewHolder();


            // Inflated with no parent, so the row is not attached here; the list attaches the
            // returned view itself.
            convertView = infalter.inflate(R.layout.shoutitem, null);
            viewHolder.memberBanner = (FrameLayout) convertView.findViewById(R.id.otherMemberBanner);
            viewHolder.frmImage01 = (FrameLayout) convertView.findViewById(R.id.frmImage01);
            viewHolder.image01 = (ImageView) convertView.findViewById(R.id.image01);
            viewHolder.progressBar01 = (ProgressBar) convertView.findViewById(R.id.progressBar01);
            viewHolder.frmImage02 = (FrameLayout) convertView.findViewById(R.id.frmImage02);
            viewHolder.image02 = (ImageView) convertView.findViewById(R.id.image02);
            viewHolder.progressBar02 = (ProgressBar) convertView.findViewById(R.id.progressBar02);
            viewHolder.frmImage03 = (FrameLayout) convertView.findViewById(R.id.frmImage03);
            viewHolder.image03 = (ImageView) convertView.findViewById(R.id.image03);
            viewHolder.progressBar03 = (ProgressBar) convertView.findViewById(R.id.progressBar03);
            viewHolder.frmImage04 = (FrameLayout) convertView.findViewById(R.id.frmImage04);
            viewHolder.image04 = (ImageView) convertView.findViewById(R.id.image04);
            viewHolder.progressBar04 = (ProgressBar) convertView.findViewById(R.id.progressBar04);
            viewHolder.frmImage05 = (FrameLayout) convertView.findViewById(R.id.frmImage05);
            viewHolder.image05 = (ImageView) convertView.findViewById(R.id.image05);
            viewHolder.progressBar05 = (ProgressBar) convertView.findViewById(R.id.progressBar05);
            viewHolder.frmImage06 = (FrameLayout) convertView.findViewById(R.id.frmImage06);
            viewHolder.image06 = (ImageView) convertView.findViewById(R.id.image06);
            viewHolder.progressBar06 = (ProgressBar) convertView.findViewById(R.id.progressBar06);
            viewHolder.frmImage07 = (FrameLayout) convertView.findViewById(R.id.frmImage07);
            viewHolder.image07 = (ImageView) convertView.findViewById(R.id.image07);
            viewHolder.progressBar07 = (ProgressBar) convertView.findViewById(R.id.progressBar07);

            viewHolder.layRow01 = (LinearLayout) convertView.findViewById(R.id.layRow01);
            viewHolder.layRow02 = (LinearLayout) convertView.findViewById(R.id.layRow02);
            viewHolder.layRow03 = (LinearLayout) convertView.findViewById(R.id.layRow03);


            // The holder is stored in the row's tag, so a recycled row skips every findViewById
            // lookup on its next bind.
            convertView.setTag(viewHolder);
        } else {
            // Assumes every recycled row came from this adapter and so carries a ViewHolder tag.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            // All three rows start hidden on every bind and are shown again at the end only when
            // they hold a tile, so a recycled row never keeps the rows of its previous position.
            viewHolder.layRow01.setVisibility(View.GONE);
            viewHolder.layRow02.setVisibility(View.GONE);
            viewHolder.layRow03.setVisibility(View.GONE);

            // Progress bars are hidden on every bind, and nothing in this adapter shows them
            // again.
            viewHolder.progressBar01.setVisibility(View.GONE);
            viewHolder.progressBar02.setVisibility(View.GONE);
            viewHolder.progressBar03.setVisibility(View.GONE);
            viewHolder.progressBar04.setVisibility(View.GONE);
            viewHolder.progressBar05.setVisibility(View.GONE);
            viewHolder.progressBar06.setVisibility(View.GONE);
            viewHolder.progressBar07.setVisibility(View.GONE);

            // Place the member banner next to the row that holds a delimiter entry
            if ((data.get(position).objFirest != null && data.get(position).objFirest.s_delimiter == 2)
                    || (data.get(position).objSecond != null && data.get(position).objSecond.s_delimiter == 2)
                    || (data.get(position).objThired != null && data.get(position).objThired.s_delimiter == 2)) {

                // For the first row the banner goes back to its layout position.
                viewHolder.memberBanner.setTranslationY(0);
                viewHolder.memberBanner.setVisibility(View.VISIBLE);

            } else if ((data.get(position).objFour != null && data.get(position).objFour.s_delimiter == 2)
                    || (data.get(position).objFive != null && data.get(position).objFive.s_delimiter == 2)) {
                // setY moves the banner to an absolute offset inside its parent by changing its
                // translation; here the offset is 120 dp converted to pixels for the screen
                // density. That translation stays on a recycled row, which is why the first-row
                // branch sets it back to zero.
                viewHolder.memberBanner.setY(Utils.dpToPx(ctx, 120));
                viewHolder.memberBanner.setVisibility(View.VISIBLE);

            } else if ((data.get(position).objSix != null && data.get(position).objSix.s_delimiter == 2)
                    || (data.get(position).objSeven != null && data.get(position).objSeven.s_delimiter == 2)) {
                // Same placement for the third row, 360 dp down. The checks run from the first row
                // to the third, so an item with delimiter entries in both the second and third
                // rows gets the 120 dp position.
                viewHolder.memberBanner.setY(Utils.dpToPx(ctx, 360));
                viewHolder.memberBanner.setVisibility(View.VISIBLE);

            } else {
                // No slot has s_delimiter 2, so the banner is hidden. Its translation is left as
                // it was and is reset or overwritten the next time the banner is shown.
                viewHolder.memberBanner.setVisibility(View.GONE);

            }


            // Each of the seven slots follows the same steps. A non-null entry shows its frame,
            // tags the frame with the entry, and loads either its picture or a default image; a
            // null entry hides the frame.
            if (data.get(position).objFirest != null) {
                viewHolder.frmImage01.setVisibility(View.VISIBLE);

                // The frame, not the image, holds the entry, because the frame is the view that
                // gets the click and long-click listeners.
                viewHolder.frmImage01.setTag(data.get(position).objFirest);

                String strImage = data.get(position).objFirest.pic;


                // Utils.IsValidString decides whether there is a picture name to load; when it
                // rejects the name, the else branch shows the gender default instead.
                if (Utils.IsValidString(strImage)) {

                    // String.replace swaps every occurrence, so a name such as pro_abc.jpg becomes
                    // 195_pro_abc.jpg before the profile path is put in front of it.
                    strImage = strImage.replace("pro_", "195_pro_");

                    strImage = ProfilePath + strImage;

                    // When the image view already has a tag, a load starts only if that tag
                    // differs from the new URL. When it has none, the else branch loads the URL
                    // unconditionally.
                    if (viewHolder.image01.getTag() != null) {
                        if (!viewHolder.image01.getTag().equals(strImage)) {
                            // Copied into final locals so the anonymous listener can capture them.
                            // finalItem is the entry as bound now, and it is read later only if
                            // the load fails.
                            final ViewHolder finalViewHolder = viewHolder;
                            final AsymetricGridObject finalItem = data.get(position);
                            // The cross-fade transition animates from the current drawable to the
                            // loaded one. The listener deals only with failure; on success, Glide
                            // places the result itself.
                            Glide.with(ctx).load(strImage).transition(DrawableTransitionOptions.withCrossFade())
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            try {
                                                // Guards against an emptied list before indexing.
                                                // The item is taken at bind time, so later inserts
                                                // do not change which entry's gender is read.
                                                if (data.size() != 0) {
                                                    SetDefaultAvtar(finalItem.objFirest.gender, finalViewHolder.image01);
                                                }
                                            } catch (Exception ex) {
                                                // Any exception from the fallback is only logged, so
                                                // a failed load never throws back into Glide.
                                                Timber.e(ex);
                                            }
                                            // Returning true stops Glide's own failure handling
                                            // on the target, so the default avatar stays.
                                            return true;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            // Returning false lets Glide put the drawable into the
                                            // view and run the cross-fade.
                                            return false;
                                        }
                                    })
                                    .into(viewHolder.image01);
                        }
                    } else {
                        // Same request as above, for a view that has no tag to compare against.
                        final ViewHolder finalViewHolder = viewHolder;
                        final AsymetricGridObject finalItem = data.get(position);
                        Glide.with(ctx).load(strImage).transition(DrawableTransitionOptions.withCrossFade())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        try {
                                            if (data.size() != 0) {
                                                SetDefaultAvtar(finalItem.objFirest.gender, finalViewHolder.image01);

                                            }
                                        } catch (Exception ex) {
                                            Timber.e(ex);
                                        }
                                        // Returning true keeps Glide from applying its own failure
                                        // handling over the default avatar just set.
                                        return true;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .into(viewHolder.image01);
                    }


                } else {
                    // Clearing cancels any request still running for this view, so a load started
                    // for the row's previous position cannot finish later and replace the default
                    // image.
                    Glide.with(ctx).clear(viewHolder.image01);
                    // The default image is chosen by Utils from the entry's gender value.
                    Utils.selectDefaultImageGender((ImageView) viewHolder.image01, data.get(position).objFirest.gender);
                }
            } else {
                // Null slot: the frame is hidden, and the image and tag left over from an earlier
                // bind stay on it out of sight.
                viewHolder.frmImage01.setVisibility(View.GONE);

            }

            // Second slot of the first row; the steps match the first slot, reading objSecond and
            // filling image02.
            if (data.get(position).objSecond != null) {
                viewHolder.frmImage02.setVisibility(View.VISIBLE);

                viewHolder.frmImage02.setTag(data.get(position).objSecond);

                String strImage = data.get(position).objSecond.pic;


                if (Utils.IsValidString(strImage)) {

                    // For example, with ProfilePath set to p/ and pic set to pro_7.png, the URL
                    // built here is p/195_pro_7.png.
                    strImage = strImage.replace("pro_", "195_pro_");


                    strImage = ProfilePath + strImage;

                    // The check uses equals, so when this view's tag is the same URL the request
                    // is skipped and the current image stays.
                    if (viewHolder.image02.getTag() != null) {
                        if (!viewHolder.image02.getTag().equals(strImage)) {
                            final ViewHolder finalViewHolder = viewHolder;
                            final AsymetricGridObject finalItem = data.get(position);
                            Glide.with(ctx).load(strImage).transition(DrawableTransitionOptions.withCrossFade())
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            try {
                                                if (data.size() != 0) {
                                                    SetDefaultAvtar(finalItem.objSecond.gender, finalViewHolder.image02);

                                                }
                                            } catch (Exception ex) {
                                                Timber.e(ex);
                                            }
                                            // Returning true keeps this tile on the default avatar
                                            // chosen above.
                                            return true;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            return false;
                                        }
                                    })
                                    .into(viewHolder.image02);
                        }
                    } else {
                        final ViewHolder finalViewHolder = viewHolder;
                        final AsymetricGridObject finalItem = data.get(position);
                        Glide.with(ctx).load(strImage).transition(DrawableTransitionOptions.withCrossFade())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        try {
                                            if (data.size() != 0) {
                                                SetDefaultAvtar(finalItem.objSecond.gender, finalViewHolder.image02);

                                            }
                                        } catch (Exception ex) {
                                            Timber.e(ex);
                                        }
                                        return true;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .into(viewHolder.image02);
                    }

                } else {
                    // Rejected name: same clear-then-default path as the first slot, using
                    // objSecond's gender.
                    Glide.with(ctx).clear(viewHolder.image02);
                    Utils.selectDefaultImageGender((ImageView) viewHolder.image02, data.get(position).objSecond.gender);
                }
            } else {
                viewHolder.frmImage02.setVisibility(View.GONE);

            }

            // Third and last slot of the first row; an s_delimiter of 2 here also selects the
            // first banner position.
            if (data.get(position).objThired != null) {
                viewHolder.frmImage03.setVisibility(View.VISIBLE);

                viewHolder.frmImage03.setTag(data.get(position).objThired);

                String strImage = data.get(position).objThired.pic;


                if (Utils.IsValidString(strImage)) {

                    // Same rewrite and prefix as the other slots; the resulting string is what
                    // gets compared with the view's tag below.
                    strImage = strImage.replace("pro_", "195_pro_");
                    strImage = ProfilePath + strImage;

                    if (viewHolder.image03.getTag() != null) {
                        if (!viewHolder.image03.getTag().equals(strImage)) {
                            final ViewHolder finalViewHolder = viewHolder;
                            final AsymetricGridObject finalItem = data.get(position);
                            Glide.with(ctx).load(strImage).transition(DrawableTransitionOptions.withCrossFade())
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            try {
                                                if (data.size() != 0) {
                                                    // The gender is read from the entry captured at bind
                                                    // time, not looked up again by position.
                                                    SetDefaultAvtar(finalItem.objThired.gender, finalViewHolder.image03);

                                                }
                                            } catch (Exception ex) {
                                                Timber.e(ex);
                                            }
                                            return true;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            return false;
                                        }
                                    })
                                    .into(viewHolder.image03);
                        }
                    } else {
                        final ViewHolder finalViewHolder = viewHolder;
                        final AsymetricGridObject finalItem = data.get(position);
                        Glide.with(ctx).load(strImage).transition(DrawableTransitionOptions.withCrossFade())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        try {
                                            if (data.size() != 0) {
                                                SetDefaultAvtar(finalItem.objThired.gender, finalViewHolder.image03);

                                            }
                                        } catch (Exception ex) {
                                            Timber.e(ex);
                                        }
                                        return true;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .into(viewHolder.image03);
                    }


                } else {
                    // Cancel first so that no earlier request for image03 can land over the
                    // default set next.
                    Glide.with(ctx).clear(viewHolder.image03);
                    Utils.selectDefaultImageGender((ImageView) viewHolder.image03, data.get(position).objThired.gender);
                }
            } else {
                viewHolder.frmImage03.setVisibility(View.GONE);

            }

            // First slot of the second row; together with objFive it decides whether layRow02 is
            // shown at the end.
            if (data.get(position).objFour != null) {
                viewHolder.frmImage04.setVisibility(View.VISIBLE);

                viewHolder.frmImage04.setTag(data.get(position).objFour);

                String strImage = data.get(position).objFour.pic;


                if (Utils.IsValidString(strImage)) {

                    // Every occurrence of the prefix is rewritten, as in the other slots, before
                    // the profile path is added.
                    strImage = strImage.replace("pro_", "195_pro_");


                    strImage = ProfilePath + strImage;

                    // A view without a tag always gets a new request through the else branch
                    // below.
                    if (viewHolder.image04.getTag() != null) {
                        if (!viewHolder.image04.getTag().equals(strImage)) {
                            final ViewHolder finalViewHolder = viewHolder;
                            final AsymetricGridObject finalItem = data.get(position);
                            Glide.with(ctx).load(strImage).transition(DrawableTransitionOptions.withCrossFade())
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            try {
                                                if (data.size() != 0) {
                                                    SetDefaultAvtar(finalItem.objFour.gender, finalViewHolder.image04);

                                                }
                                            } catch (Exception ex) {
                                                Timber.e(ex);
                                            }
                                            // Returning true leaves image04 on the gender default.
                                            return true;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            return false;
                                        }
                                    })
                                    .into(viewHolder.image04);
                        }
                    } else {
                        final ViewHolder finalViewHolder = viewHolder;
                        final AsymetricGridObject finalItem = data.get(position);
                        Glide.with(ctx).load(strImage).transition(DrawableTransitionOptions.withCrossFade())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        try {
                                            if (data.size() != 0) {
                                                SetDefaultAvtar(finalItem.objFour.gender, finalViewHolder.image04);

                                            }
                                        } catch (Exception ex) {
                                            Timber.e(ex);
                                        }
                                        return true;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .into(viewHolder.image04);
                    }


                } else {
                    // Rejected name: clear any pending request, then show the default for
                    // objFour's gender.
                    Glide.with(ctx).clear(viewHolder.image04);
                    Utils.selectDefaultImageGender((ImageView) viewHolder.image04, data.get(position).objFour.gender);
                }
            } else {
                viewHolder.frmImage04.setVisibility(View.GONE);

            }

            // Second and last slot of the second row; an s_delimiter of 2 here also selects the
            // 120 dp banner position.
            if (data.get(position).objFive != null) {
                viewHolder.frmImage05.setVisibility(View.VISIBLE);

                viewHolder.frmImage05.setTag(data.get(position).objFive);

                String strImage = data.get(position).objFive.pic;


                if (Utils.IsValidString(strImage)) {

                    // The rewrite happens before the prefix is added, so only the picture name is
                    // affected and ProfilePath is left as it is.
                    strImage = strImage.replace("pro_", "195_pro_");

                    strImage = ProfilePath + strImage;

                    if (viewHolder.image05.getTag() != null) {
                        if (!viewHolder.image05.getTag().equals(strImage)) {
                            final ViewHolder finalViewHolder = viewHolder;
                            final AsymetricGridObject finalItem = data.get(position);
                            Glide.with(ctx).load(strImage).transition(DrawableTransitionOptions.withCrossFade())
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            try {
                                                if (data.size() != 0) {
                                                    // The size check guards against a list emptied while
                                                    // the load was running; the entry itself was
                                                    // captured at bind time.
                                                    SetDefaultAvtar(finalItem.objFive.gender, finalViewHolder.image05);

                                                }
                                            } catch (Exception ex) {
                                                Timber.e(ex);
                                            }
                                            return true;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            return false;
                                        }
                                    })
                                    .into(viewHolder.image05);
                        }
                    } else {
                        final ViewHolder finalViewHolder = viewHolder;
                        final AsymetricGridObject finalItem = data.get(position);
                        Glide.with(ctx).load(strImage).transition(DrawableTransitionOptions.withCrossFade())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        try {
                                            if (data.size() != 0) {
                                                SetDefaultAvtar(finalItem.objFive.gender, finalViewHolder.image05);

                                            }
                                        } catch (Exception ex) {
                                            Timber.e(ex);
                                        }
                                        return true;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .into(viewHolder.image05);
                    }


                } else {
                    // The clear runs before the default is set, so a pending request cannot finish
                    // afterwards and overwrite it.
                    Glide.with(ctx).clear(viewHolder.image05);
                    Utils.selectDefaultImageGender((ImageView) viewHolder.image05, data.get(position).objFive.gender);
                }
            } else {
                viewHolder.frmImage05.setVisibility(View.GONE);

            }


            // Slots six and seven form the third row, and they are the ones checked for the 360 dp
            // banner position.
            if (data.get(position).objSix != null) {
                viewHolder.frmImage06.setVisibility(View.VISIBLE);

                viewHolder.frmImage06.setTag(data.get(position).objSix);

                String strImage = data.get(position).objSix.pic;


                if (Utils.IsValidString(strImage)) {

                    // Same name rewrite as the other slots: pro_ becomes 195_pro_.
                    strImage = strImage.replace("pro_", "195_pro_");

                    strImage = ProfilePath + strImage;
                    // The comparison is against the full URL, including ProfilePath, not just the
                    // picture name.
                    if (viewHolder.image06.getTag() != null) {
                        if (!viewHolder.image06.getTag().equals(strImage)) {
                            final ViewHolder finalViewHolder = viewHolder;
                            final AsymetricGridObject finalItem = data.get(position);
                            Glide.with(ctx).load(strImage).transition(DrawableTransitionOptions.withCrossFade())
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            try {
                                                if (data.size() != 0) {
                                                    SetDefaultAvtar(finalItem.objSix.gender, finalViewHolder.image06);

                                                }
                                            } catch (Exception ex) {
                                                Timber.e(ex);
                                            }
                                            // Returning true keeps image06 on its default after a
                                            // failed load.
                                            return true;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            return false;
                                        }
                                    })
                                    .into(viewHolder.image06);
                        }
                    } else {
                        final ViewHolder finalViewHolder = viewHolder;
                        final AsymetricGridObject finalItem = data.get(position);
                        Glide.with(ctx).load(strImage).transition(DrawableTransitionOptions.withCrossFade())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        try {
                                            if (data.size() != 0) {
                                                SetDefaultAvtar(finalItem.objSix.gender, finalViewHolder.image06);

                                            }
                                        } catch (Exception ex) {
                                            Timber.e(ex);
                                        }
                                        return true;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .into(viewHolder.image06);
                    }


                } else {
                    // Rejected name for slot six: clear, then show the gender default.
                    Glide.with(ctx).clear(viewHolder.image06);
                    Utils.selectDefaultImageGender((ImageView) viewHolder.image06, data.get(position).objSix.gender);
                }
            } else {
                viewHolder.frmImage06.setVisibility(View.GONE);

            }


            // Last slot of the third row; the steps match the other six.
            if (data.get(position).objSeven != null) {
                viewHolder.frmImage07.setVisibility(View.VISIBLE);

                viewHolder.frmImage07.setTag(data.get(position).objSeven);

                String strImage = data.get(position).objSeven.pic;


                if (Utils.IsValidString(strImage)) {

                    // Every pro_ in the name becomes 195_pro_.
                    strImage = strImage.replace("pro_", "195_pro_");


                    strImage = ProfilePath + strImage;

                    if (viewHolder.image07.getTag() != null) {
                        if (!viewHolder.image07.getTag().equals(strImage)) {
                            final ViewHolder finalViewHolder = viewHolder;
                            final AsymetricGridObject finalItem = data.get(position);
                            Glide.with(ctx).load(strImage).transition(DrawableTransitionOptions.withCrossFade())
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            try {
                                                if (data.size() != 0) {
                                                    // The gender is taken from the captured entry's
                                                    // objSeven.
                                                    SetDefaultAvtar(finalItem.objSeven.gender, finalViewHolder.image07);

                                                }
                                            } catch (Exception ex) {
                                                Timber.e(ex);
                                            }
                                            return true;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            return false;
                                        }
                                    })
                                    .into(viewHolder.image07);
                        }
                    } else {
                        final ViewHolder finalViewHolder = viewHolder;
                        final AsymetricGridObject finalItem = data.get(position);
                        Glide.with(ctx).load(strImage).transition(DrawableTransitionOptions.withCrossFade())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        try {
                                            if (data.size() != 0) {
                                                SetDefaultAvtar(finalItem.objSeven.gender, finalViewHolder.image07);

                                            }
                                        } catch (Exception ex) {
                                            Timber.e(ex);
                                        }
                                        return true;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .into(viewHolder.image07);
                    }


                } else {
                    // Clear, then default, as for every other slot with a rejected name.
                    Glide.with(ctx).clear(viewHolder.image07);
                    Utils.selectDefaultImageGender((ImageView) viewHolder.image07, data.get(position).objSeven.gender);
                }
            } else {
                viewHolder.frmImage07.setVisibility(View.GONE);

            }


            // Listeners are reattached on every bind, including to hidden frames; a hidden frame
            // receives no touches, so this matters only once a later bind shows it.
            if (monClickListener != null) {
                viewHolder.frmImage01.setOnClickListener(monClickListener);
                viewHolder.frmImage02.setOnClickListener(monClickListener);
                viewHolder.frmImage03.setOnClickListener(monClickListener);
                viewHolder.frmImage04.setOnClickListener(monClickListener);
                viewHolder.frmImage05.setOnClickListener(monClickListener);
                viewHolder.frmImage06.setOnClickListener(monClickListener);
                viewHolder.frmImage07.setOnClickListener(monClickListener);
            }

            // When this listener is null, nothing is attached and the frames keep whatever they
            // had, which for rows made by this adapter is none.
            if (monLongClickListener != null) {
                viewHolder.frmImage01.setOnLongClickListener(monLongClickListener);
                viewHolder.frmImage02.setOnLongClickListener(monLongClickListener);
                viewHolder.frmImage03.setOnLongClickListener(monLongClickListener);
                viewHolder.frmImage04.setOnLongClickListener(monLongClickListener);
                viewHolder.frmImage05.setOnLongClickListener(monLongClickListener);
                viewHolder.frmImage06.setOnLongClickListener(monLongClickListener);
                viewHolder.frmImage07.setOnLongClickListener(monLongClickListener);
            }

            // Row visibility uses the same null checks as the tiles. Row one shows if any of slots
            // one to three is set, so an item with only objThired still shows row one, with its
            // first two frames hidden.
            if (data.get(position).objFirest != null || data.get(position).objSecond != null || data.get(position).objThired != null) {
                viewHolder.layRow01.setVisibility(View.VISIBLE);
            } else {
                viewHolder.layRow01.setVisibility(View.GONE);
            }

            // Row two shows when slot four or five is set; an item with only slots six and seven
            // shows row three alone.
            if (data.get(position).objFour != null || data.get(position).objFive != null) {
                viewHolder.layRow02.setVisibility(View.VISIBLE);
            } else {
                viewHolder.layRow02.setVisibility(View.GONE);
            }

            // Row three shows when slot six or seven is set.
            if (data.get(position).objSix != null || data.get(position).objSeven != null) {
                viewHolder.layRow03.setVisibility(View.VISIBLE);
            } else {
                viewHolder.layRow03.setVisibility(View.GONE);
            }
            // Positions 0, 20, 40 and so on call ShowGoogleAd on every bind, so scrolling back to
            // position 20 calls it again.
            if (position % 20 == 0) {
                ShowGoogleAd();
            } else {
                convertView.getTag();
            }
        } catch (Exception ex) {
            // Any failure while binding is reported and swallowed, so one bad entry does not stop
            // the list from getting a row view.
            Utils.sendExceptionReport(ex);
        }

        return convertView;
    }


    private void showBanner() {


    }

    /**
     * The privilege preference defaults to true, so a missing value counts as privileged and no ad
     * is requested; only an explicit false reaches Utils.adCanShow.
     */
    private void ShowGoogleAd() {
        if (!Utils.getPref(ctx, PreferenceField.userIsPrivileged, true)) {
            Utils.adCanShow(ctx);
        }
    }


    /**
     * Gender-based fallback used by the Glide failure callbacks; it makes the same Utils call that
     * the rejected-name branches make directly.
     */
    private void SetDefaultAvtar(int gender, ImageView image) {
        Utils.selectDefaultImageGender(image, gender);
    }


    /**
     * Caches one row's child views: the banner, seven tiles each made of a clickable frame, an
     * image and a progress bar, and the three row containers. It is a non-static inner class, so
     * each holder also keeps a reference to this adapter.
     */
    public class ViewHolder {
        /**
         * Shown beside the row that holds a delimiter entry, and positioned by translation.
         */
        private FrameLayout memberBanner;
        private FrameLayout frmImage01;
        private ImageView image01;
        private ProgressBar progressBar01;
        private FrameLayout frmImage02;
        private ImageView image02;
        private ProgressBar progressBar02;
        private FrameLayout frmImage03;
        private ImageView image03;
        private ProgressBar progressBar03;
        private FrameLayout frmImage04;
        private ImageView image04;
        private ProgressBar progressBar04;
        private FrameLayout frmImage05;
        private ImageView image05;
        private ProgressBar progressBar05;
        private FrameLayout frmImage06;
        private ImageView image06;
        private ProgressBar progressBar06;
        private FrameLayout frmImage07;
        private ImageView image07;
        private ProgressBar progressBar07;

        /**
         * Row containers shown by slots one to three, four and five, and six and seven
         * respectively.
         */
        private LinearLayout layRow01;
        private LinearLayout layRow02;
        private LinearLayout layRow03;


    }
}

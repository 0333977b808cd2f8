/*
 * Binds a chat conversation with one friend to a sticky-header list, one row per message, with
 * headers grouped by each message's header id. getView resets the recycled row, then sends it to
 * OtherChat when the message's fr_id equals FrdID and to MyChat otherwise. Each of those picks a
 * sticker, GIF, image or text layout and fills in avatars and read or sent lines. Every add or
 * addAll rebuilds myMessageList and the section arrays before notifying the list, because MyChat
 * uses myMessageList to decide which of my messages shows a read status. A typing row stores its
 * holder in the static Constant.typeViewHolder, and a Handler loop animates its three bubbles
 * until that holder is null.
 */
package com.app.adapter;

import android.animation.Animator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.app.glide.GlideApp;
import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.EmojiHandler;
import com.app.utils.PreferenceField;
import com.app.utils.RoundImage;
import com.app.utils.Utils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.circlemageview.CircleImageView;
import com.ixdania.R;
import com.ixdania.TimeAgo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sydalor.object.MessageConversationResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class FriendDetailAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    /**
     * Backing list for all rows, in display order. Every position passed in by the list view
     * indexes into it.
     */
    private ArrayList<MessageConversationResponse.MessageConversation.Message > data = new ArrayList<MessageConversationResponse.MessageConversation.Message >();
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    /**
     * FrdID identifies the friend whose messages are drawn on the other side. It must not be null,
     * since getView calls equals on it. MessagePath is read once in the constructor and is
     * prefixed to attachment names in ShowImageView.
     */
    private String FrdID, MessagePath;
    private Activity activity;
    /**
     * Created in the constructor, so it posts to the looper of the constructing thread. It only
     * carries the bubble animation runnable.
     */
    private Handler handler;
    /**
     * Distinct header ids in order of first appearance, rebuilt by init after each add.
     * mSectionLetters holds one header text for each entry here.
     */
    private ArrayList<Long> mSectionIndices;
    private String[] mSectionLetters;
    /**
     * "0" picks the pronoun "He" in the read prompt shown to users who are not privileged, and any
     * other value picks "She"; SetSex changes it.
     */
    private String sex = "0";
    private String TAG = getClass().getSimpleName();
    private View.OnClickListener ImageClick, PrivilegedClick, ProfileClick, GifClick;
    /**
     * My messages whose read value is "1" or "2", in list order. Only its last element is compared
     * in MyChat, so it must be rebuilt whenever data changes.
     */
    private ArrayList<MessageConversationResponse.MessageConversation.Message> myMessageList = new ArrayList<>();

    /**
     * The four listeners are stored as given and attached to rows later: ImageClick to image
     * wrappers, GifClick to GIF wrappers, ProfileClick to avatars and PrivilegedClick to the read
     * prompt. init runs on the still empty list, so the section arrays start empty.
     */
    public FriendDetailAdapter(Activity activity, String FrdID, View.OnClickListener ImageClick, View.OnClickListener PrivilegedClick, View.OnClickListener ProfileClick, View.OnClickListener GifClick) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.PrivilegedClick = PrivilegedClick;

        imageLoader = Utils.initImageLoaderWithCacheFolder(activity);

        handler = new Handler();
        this.FrdID = FrdID;
        mSectionIndices = new ArrayList<>();
        this.ImageClick = ImageClick;
        // Empty if the preference is unset, in which case attachment paths in ShowImageView are
        // just the renamed file names.
        MessagePath = Utils.getPref(activity, PreferenceField.MESSAGE_PATH, "");
        context = activity;
        this.ProfileClick = ProfileClick;
        this.GifClick = GifClick;
        init();
    }

    private Context context;

    /**
     * Only affects rows bound after the next redraw; it does not notify the list itself.
     */
    public void SetSex(String sex) {
        this.sex = sex;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * getSectionIndices must run before getSectionLetters, because the letters array is sized and
     * filled from mSectionIndices.
     */
    private void init() {
        getSectionIndices();
        mSectionLetters = getSectionLetters();

    }

    /**
     * Builds the header ids in list order, listing each id once.
     */
    private void getSectionIndices() {
        // Cleared first so a rebuild after add does not keep ids from the previous contents.
        mSectionIndices.clear();
        for (int i = 0; i < data.size(); i++) {
            // contains compares boxed Long values with equals, so a repeated id is skipped even
            // when it arrives as a separate object. The scan makes the rebuild quadratic in the
            // list size.
            if (!mSectionIndices.contains(data.get(i).getHeaderId()))
                mSectionIndices.add(data.get(i).getHeaderId());
        }


    }

    /**
     * For each section id, scans every message with no early exit, so the header of the last
     * message carrying that id wins. Example: messages with (id 7, "Mon"), (id 7, "Monday"), (id
     * 9, "Tue") give ["Monday", "Tue"].
     */
    private String[] getSectionLetters() {
        String[] letters = new String[mSectionIndices.size()];
        for (int i = 0; i < mSectionIndices.size(); i++) {
            for (MessageConversationResponse.MessageConversation.Message message : data) {
                if (message.getHeaderId() == mSectionIndices.get(i)) {
                    letters[i] = (message.getHeader());
                }
            }
        }

        return letters;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public MessageConversationResponse.MessageConversation.Message  getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a different message after a remove or a prepend.
        return position;
    }

    /**
     * Replaces the whole list. If messagez is null, the exception is reported and the list is left
     * empty, yet the rebuild and notify below still run.
     */
    public void addAll(ArrayList<MessageConversationResponse.MessageConversation.Message> messagez) {
        try {
            this.data.clear();
            this.data.addAll(messagez);
        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }

        // Rebuilt before notifying so the next getView pass already sees the new last-read message
        // and header ids.
        GetMyLastMsg();
        init();
        notifyDataSetChanged();
    }

    /**
     * Only notifies; myMessageList and the section arrays keep their previous contents until the
     * next add or addAll. An index outside the list throws IndexOutOfBoundsException.
     */
    public void remove(int pos) {
        this.data.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * Appends to the end rather than replacing, then rebuilds derived state in the same order as
     * addAll.
     */
    public void add(ArrayList<MessageConversationResponse.MessageConversation.Message> messagez) {

        try {
            this.data.addAll(messagez);
        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        GetMyLastMsg();
        init();
        notifyDataSetChanged();
    }

    /**
     * Single-message form of add; the full rebuild runs even for one message, so its cost grows
     * with the list size.
     */
    public void add(MessageConversationResponse.MessageConversation.Message message) {

        try {
            this.data.add(message);
        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        GetMyLastMsg();
        init();
        notifyDataSetChanged();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates chatitem once and caches every child view in a ViewHolder tag, so
        // recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.chatitem, null);

            holder.lnrMyMsgChat = (LinearLayout) convertView.findViewById(R.id.lnrmymsgchat);
            holder.lnrmymsgchatcontent = (LinearLayout) convertView.findViewById(R.id.lnrmymsgchatcontent);
            holder.txtMyMsg = (TextView) convertView.findViewById(R.id.txtmymsg);
            holder.txtMsgRead = (TextView) convertView.findViewById(R.id.txtmsgread);

            holder.lnrMyImgChat = (LinearLayout) convertView.findViewById(R.id.lnrmyimgchat);
            holder.txtImageRead = (TextView) convertView.findViewById(R.id.txtimageread);
            holder.imgMyImage = (ImageView) convertView.findViewById(R.id.imgmyimage);

            holder.imgMyImageMisc = (ImageView) convertView.findViewById(R.id.imgmyimagemisc);
            holder.imgMyWrapper = (LinearLayout) convertView.findViewById(R.id.imgmywrapper);
            holder.myProgWrapper = (RelativeLayout) convertView.findViewById(R.id.myprogwrapper);
            holder.myProg = (ProgressBar) convertView.findViewById(R.id.myprog);
            holder.txtmyemoji = (TextView) convertView.findViewById(R.id.txtmyemoji);

            holder.lnrothermsgchat = (LinearLayout) convertView.findViewById(R.id.lnrothermsgchat);
            holder.lnrothermsgchatcontent = (LinearLayout) convertView.findViewById(R.id.lnrothermsgchatcontent);
            holder.txtotheremoji = (TextView) convertView.findViewById(R.id.txtotheremoji);
            holder.txtothermsg = (TextView) convertView.findViewById(R.id.txtothermsg);

            holder.lnrotherimgchat = (LinearLayout) convertView.findViewById(R.id.lnrotherimgchat);
            holder.imgotherimage = (ImageView) convertView.findViewById(R.id.imgotherimage);
            holder.imgotherimagemisc = (ImageView) convertView.findViewById(R.id.imgotherimagemisc);
            holder.imgmsgprofile = (CircleImageView) convertView.findViewById(R.id.imgmsgprofile);
            holder.imgimageprofile = (CircleImageView) convertView.findViewById(R.id.imgimageprofile);
            holder.msgotherreadtime = (TextView) convertView.findViewById(R.id.msgotherreadtime);
            holder.picotherreadtime = (TextView) convertView.findViewById(R.id.picotherreadtime);

            holder.lnrtypingchat = (LinearLayout) convertView.findViewById(R.id.lnrtypingchat);
            holder.typeimageprofile = (CircleImageView) convertView.findViewById(R.id.typeimageprofile);
            holder.convLoaderBubble1 = convertView.findViewById(R.id.convLoaderBubble1);
            holder.convLoaderBubble2 = convertView.findViewById(R.id.convLoaderBubble2);
            holder.convLoaderBubble3 = convertView.findViewById(R.id.convLoaderBubble3);
            holder.imgotherwrapper = (LinearLayout) convertView.findViewById(R.id.imgotherwrapper);
            holder.otheruserprogwrapper = (RelativeLayout) convertView.findViewById(R.id.otheruserprogwrapper);
            holder.otheruserprog = (ProgressBar) convertView.findViewById(R.id.otheruserprog);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every optional part is hidden and the bubble scales are reset on each bind, because a
        // recycled row may still show the layout, half-size bubbles or visibility of an earlier
        // message. MyChat and OtherChat then turn on only what their branch needs.
        holder.lnrMyMsgChat.setVisibility(View.GONE);
        holder.lnrmymsgchatcontent.setVisibility(View.GONE);
        holder.txtmyemoji.setVisibility(View.GONE);

        holder.lnrothermsgchat.setVisibility(View.GONE);
        holder.lnrothermsgchatcontent.setVisibility(View.GONE);
        holder.txtotheremoji.setVisibility(View.GONE);

        holder.lnrMyImgChat.setVisibility(View.GONE);
        holder.lnrotherimgchat.setVisibility(View.GONE);
        holder.lnrtypingchat.setVisibility(View.GONE);
        holder.imgMyImage.setVisibility(View.GONE);
        holder.imgMyImageMisc.setVisibility(View.GONE);
        holder.imgotherimage.setVisibility(View.GONE);
        holder.imgotherimagemisc.setVisibility(View.GONE);
        holder.otheruserprogwrapper.setVisibility(View.GONE);
        holder.myProgWrapper.setVisibility(View.GONE);
        holder.convLoaderBubble1.setScaleY(1f);
        holder.convLoaderBubble1.setScaleX(1f);
        holder.convLoaderBubble2.setScaleY(1f);
        holder.convLoaderBubble2.setScaleX(1f);
        holder.convLoaderBubble3.setScaleY(1f);
        holder.convLoaderBubble3.setScaleX(1f);
        // Both wrappers start with the position as their tag and no listener. ShowImageView later
        // replaces the tag with the image path, while the GIF branch keeps the position, so
        // ImageClick receives a path string and GifClick a position.
        holder.imgMyWrapper.setTag(position);
        holder.imgMyWrapper.setOnClickListener(null);
        holder.imgotherwrapper.setTag(position);
        holder.imgotherwrapper.setOnClickListener(null);
        // fr_id equal to FrdID means the friend sent it and it is drawn on the left; anything
        // else, including a null fr_id, is drawn as mine.
        if (FrdID.equals(data.get(position).fr_id)) {
            OtherChat(position, holder);


        } else {
            MyChat(position, holder);
        }

        return convertView;
    }

    /**
     * Walks data in order and keeps messages not sent by the friend whose read value is "1" or
     * "2". Example: mine with read "2", friend's, mine with read "0" keeps only the first. A null
     * read value on one of my messages throws here.
     */
    private void GetMyLastMsg() {
        // The fresh list is assigned before the walk, so clear has nothing to remove.
        myMessageList = new ArrayList<>();
        myMessageList.clear();
        for (int k = 0; k < data.size(); k++) {
            if (!FrdID.equals(data.get(k).fr_id) && (data.get(k).read.equals("1") || data.get(k).read.equals("2"))) {
                myMessageList.add(data.get(k));
            }
        }
    }

    private void MyChat(int position, ViewHolder holder) {
        // A body containing the sticker token is tested first, so a sticker is never drawn as
        // media or text even if attach is set.
        if (data.get(position).mess.contains("ST1C43R")) {
            holder.lnrMyImgChat.setVisibility(View.VISIBLE);
            ShowSticker(holder.imgMyImageMisc, position);
        } else if (data.get(position).attach.length() > 0 || Utils.checkIfGif(data.get(position).mess) || Utils.checkIfPhotoConversation(data.get(position).mess)) {
            // Reached when attach is non-empty or mess is a GIF or photo link. The GIF check
            // decides between Glide with a progress spinner and the image loader.
            if (Utils.checkIfGif(data.get(position).mess)) {
                try {
                    holder.myProgWrapper.setVisibility(View.VISIBLE);
                    // Tints the spinner orange; any failure here or in ShowGif is only printed,
                    // leaving the spinner visible.
                    holder.myProg.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.txt_ff6d00), android.graphics.PorterDuff.Mode.MULTIPLY);
                    ShowGif(holder.imgMyImageMisc, data.get(position).mess, holder.imgMyWrapper, holder.myProgWrapper);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // A photo-link message passes mess itself as the URL with b true; otherwise the
                // attachment name is passed with b false, so ShowImageView builds the full path.
                ShowImageView(holder.imgMyImage, Utils.checkIfPhotoConversation(data.get(position).mess) ? data.get(position).mess : data.get(position).attach, holder.imgMyWrapper, Utils.checkIfPhotoConversation(data.get(position).mess));
            }
            holder.lnrMyImgChat.setVisibility(View.VISIBLE);
        } else {
            final String msgvalue = data.get(position).mess;
            // Entity cleanup runs before emoji decoding, so escaped sequences are restored to
            // plain characters before decoding.
            final String finalMsgvalue = EmojiHandler.decodeJava(getFormattedString(msgvalue));
            holder.txtMyMsg.setText(finalMsgvalue);
            // On tap, the raw text is checked for one of three service keywords and that app is
            // opened when installed. Otherwise the decoded text is offered to ACTION_VIEW as a
            // URI; plain text with no handler throws, and the error is only logged.
            holder.txtMyMsg.setOnClickListener(v -> {
                if (msgvalue.contains("facebook") && Utils.isAppInstalledOrNot(activity, Utils.vPackageFacebook)) {
                    openApp(Utils.vPackageFacebook);
                } else if (msgvalue.contains("instagram") && Utils.isAppInstalledOrNot(activity, Utils.vPackageInsta)) {
                    openApp(Utils.vPackageInsta);
                } else if (msgvalue.contains("twitter") && Utils.isAppInstalledOrNot(activity, Utils.vPackageTwitter)) {
                    openApp(Utils.vPackageTwitter);
                } else {
                    try {
                        Intent inn = new Intent(Intent.ACTION_VIEW, Uri.parse(finalMsgvalue));
                        activity.startActivity(inn);
                    } catch (Exception ex) {
                        Debug.e(TAG, "ACTION_VIEW Error:" + ex.getMessage());
                    }
                }
            });
            holder.lnrMyMsgChat.setVisibility(View.VISIBLE);
            // Emoji-only text is shown in the large emoji view instead of the bubble content,
            // while lnrMyMsgChat stays visible in both cases.
            if (Utils.isOnlyEmoji(finalMsgvalue)) {
                holder.txtmyemoji.setText(finalMsgvalue);
                holder.txtmyemoji.setVisibility(View.VISIBLE);
            } else {
                holder.lnrmymsgchatcontent.setVisibility(View.VISIBLE);
            }

        }

        // read status is shown only on the last read message of mine or on an active one
        if ((myMessageList.size() > 0 && myMessageList.get(myMessageList.size() - 1).id == data.get(position).id) || data.get(position).isActive) {
            // A row qualifies by being the newest read message of mine or by isActive, but with an
            // empty or null read_date both read lines stay hidden.
            if (data.get(position).read_date != null && data.get(position).read_date.length() > 0) {
                SetMessageReadText(position, holder);
            } else {
                holder.txtMsgRead.setVisibility(View.GONE);
                holder.txtImageRead.setVisibility(View.GONE);
            }
        } else {
            holder.txtMsgRead.setVisibility(View.GONE);
            holder.txtImageRead.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the package has no launch intent; getLaunchIntentForPackage returns null
     * in that case.
     */
    private void openApp(String appname) {
        try {
            Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(appname);
            if (launchIntent != null) {
                activity.startActivity(launchIntent);
            }
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Privileged users see the real read time; others see a prompt that sends the tap to
     * PrivilegedClick.
     */
    private void SetMessageReadText(int position, ViewHolder holder) {

        if (Utils.UserPrivileged(activity)) {
            // The strict format check comes first, so a malformed read_date hides both lines
            // instead of reaching the parser below.
            if (isValidFormat(data.get(position).read_date, "M/d/yyyy h:mm:ss a")) {
                try {
                    // A message with read value "1" hides both read lines and returns here.
                    if (data.get(position).read.equals("1")) {
                        holder.txtMsgRead.setVisibility(View.GONE);
                        holder.txtImageRead.setVisibility(View.GONE);
                        return;
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
                Debug.e("Read", "====>" + data.get(position).read_date);
                String dateText = data.get(position).read_date;
                String dateFormat = "M/d/yyyy h:mm:ss a";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
                // The stored text is read as New York time, so the parsed Date is the same instant
                // on every device. Example: "3/5/2021 4:05:06 PM" becomes 21:05:06 UTC, and
                // TimeAgo measures from there to now.
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));
                // Remains null if parse throws, and that null is then concatenated into the text
                // below.
                String returnVal = null;
                try {
                    Date date = simpleDateFormat.parse(dateText);
                    Debug.e("Read", "====>" + date.getTime());
                    Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                    calendar.setTimeInMillis(date.getTime());
                    returnVal = TimeAgo.toRelative(calendar.getTime(), new Date(), 1);
                    Debug.e("Time", returnVal);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Both read lines get the same relative time, in different grey colours.
                holder.txtMsgRead.setText(activity.getResources().getString(R.string.read) + " " + returnVal);
                holder.txtMsgRead.setTextColor(Utils.getColor(activity, R.color.color_ccc));
                holder.txtImageRead.setText(activity.getResources().getString(R.string.read) + " " + returnVal);
                holder.txtImageRead.setTextColor(Utils.getColor(activity, R.color.txt_999));
                holder.txtMsgRead.setVisibility(View.VISIBLE);
                holder.txtImageRead.setVisibility(View.VISIBLE);
            } else {
                holder.txtMsgRead.setVisibility(View.GONE);
                holder.txtImageRead.setVisibility(View.GONE);
            }

        } else {
            holder.txtMsgRead.setVisibility(View.VISIBLE);
            holder.txtImageRead.setVisibility(View.VISIBLE);
            String pronoun;
            // Any value other than "0", including an empty one, selects the second pronoun.
            if (sex.equals("0"))
                pronoun = "He";
            else
                pronoun = "She";
            // The string resource carries an "@replace" placeholder that receives the pronoun.
            holder.txtMsgRead.setText(activity.getResources().getString(R.string.did_he_read_this).replace("@replace", pronoun));
            holder.txtMsgRead.setTextColor(Utils.getColor(activity, R.color.txt_ff6d00));
            holder.txtImageRead.setText(activity.getResources().getString(R.string.did_he_read_this).replace("@replace", pronoun));
            holder.txtImageRead.setTextColor(Utils.getColor(activity, R.color.txt_ff6d00));
            // The listener is attached only in this branch; the privileged branch does not remove
            // it from a recycled view.
            holder.txtMsgRead.setOnClickListener(PrivilegedClick);
            holder.txtImageRead.setOnClickListener(PrivilegedClick);
        }
    }

    /**
     * Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
     * over. DateFormat.parse(String) needs only a leading part of the text to match, so trailing
     * characters still pass. When parsing, "M" and "MM" both accept one or two digits, so the two
     * patterns in this class accept the same dates.
     */
    private static boolean isValidFormat(String value, String format) {
        if (value == null) {
            return false;
        }
        SimpleDateFormat formats = new SimpleDateFormat(format, Locale.ENGLISH);
        formats.setLenient(false);
        try {
            formats.parse(value);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * The image is cleared before loading so a recycled row never flashes the previous sticker.
     * Utils.Convertsticker turns the message body into the URL.
     */
    private void ShowSticker(ImageView imgMy_Image, int position) {
        imgMy_Image.setVisibility(View.VISIBLE);
        imgMy_Image.setImageBitmap(null);
        imgMy_Image.setImageResource(0);
        String url = Utils.Convertsticker(activity, data.get(position).mess);
        imageLoader.displayImage(url, imgMy_Image, Utils.getFadeOption(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                imgMy_Image.setImageResource(0);

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                imgMy_Image.setImageResource(0);

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // Sets the decoded bitmap itself instead of relying on the loader's own display
                // step.
                imgMy_Image.setImageBitmap(bitmap);

            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                imgMy_Image.setImageResource(0);

            }
        });
    }

    /**
     * Here b is true when url is already a full photo link. Otherwise the name is renamed to its
     * full-size form and prefixed with MessagePath, for example "msg_12.jpg" becomes MessagePath +
     * "ori_msg_12.jpg"; replace changes every "msg_" in the name. An empty or null url leaves the
     * view blank and the wrapper without a click listener.
     */
    private void ShowImageView(ImageView imgMy_Image, final String url, final LinearLayout wrapper, boolean b) {
        imgMy_Image.setVisibility(View.VISIBLE);
        imgMy_Image.setImageBitmap(null);
        imgMy_Image.setImageResource(0);
        Debug.e(TAG, "ShowImageView" + url);
        if (url != null && url.length() > 0) {

            final String imagePath = MessagePath + url.replace("msg_", "ori_msg_");
            final String path = b ? url : imagePath;
            // The chosen path becomes the wrapper tag, so ImageClick reads the path to open,
            // replacing the position set in getView.
            wrapper.setTag(path);
            wrapper.setOnClickListener(ImageClick);
            imageLoader.displayImage(path, imgMy_Image, Utils.getRoundedFadeOption(context), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    imgMy_Image.setImageResource(0);

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    imgMy_Image.setImageResource(0);

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Replaces the loader's bitmap with a copy rounded at 22 dp corners, matching
                    // the corner radius ShowGif uses.
                    imgMy_Image.setImageBitmap(RoundImage.getRoundedCornerBitmap(bitmap, Utils.dpToPx(context, 22.0F)));

                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    // The view has been bound again; its new load owns the image.
                }
            });
        }
    }

    /**
     * The replacements run in order, and some depend on earlier ones. "and;#39;" first becomes
     * "&#39;" and then "'". Each pair of backslashes is doubled before "&quot;" becomes a
     * backslash, so backslashes that come from "&quot;" are not doubled. "<br>" becomes a newline.
     */
    public static String getFormattedString(String msgvalue) {
        msgvalue = msgvalue.replace("quote;", "'");
        // In Java source this literal is two backslash characters, so every pair becomes four; for
        // example a\\b becomes a\\\\b.
        msgvalue = msgvalue.replace("\\\\", "\\\\\\\\");
        msgvalue = msgvalue.replace("and;", "&");
        msgvalue = msgvalue.replace("&#39;", "'");
        msgvalue = msgvalue.replace("&39;", "'");
        msgvalue = msgvalue.replace("&quot;", "\\");
        // Runs last, so a "<br>" assembled by earlier replacements also becomes a newline.
        msgvalue = msgvalue.replace("<br>", "\n");
        return msgvalue;
    }

    /**
     * Friend rows show either the typing indicator or one message, with the friend's avatar and a
     * sent or delivered line. If building the profile path fails, profile stays empty and the
     * loader falls back to the default avatar.
     */
    private void OtherChat(final int position, final ViewHolder holder) {
        String profile = "";
        try {
           profile = Utils.GetProfilePath(activity, data.get(position).pic, "195");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A typing row shows only the animated bubbles and an avatar, then returns before any
        // read-time or content handling.
        if (data.get(position).isTyping) {
            holder.lnrtypingchat.setVisibility(View.VISIBLE);
            // The holder is shared through a static field so the repeating bubbleAnimation can
            // reach it without a position. A later typing row replaces it.
            Constant.typeViewHolder = holder;
            bubbleAnimation();
            if (data.get(position).pic != null && data.get(position).pic.length() > 0) {
                imageLoader.displayImage(profile, holder.typeimageprofile, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        // The gender default is shown while loading and on failure or cancel. On
                        // success the loader itself puts the bitmap into the view, so
                        // onLoadingComplete has nothing to do.
                        SetDefaultAvtar(position, holder.typeimageprofile);

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        SetDefaultAvtar(position, holder.typeimageprofile);

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        SetDefaultAvtar(position, holder.typeimageprofile);

                    }
                });
            } else {
                SetDefaultAvtar(position, holder.typeimageprofile);


            }

            return;
        }

        // A read_date in the expected pattern shows the sent label with the time as 24-hour HH:mm,
        // for example "03/05/2021 04:05:06 PM" becomes "16:05". Any other value, including null,
        // shows the delivered label.
        if (isValidFormat(data.get(position).read_date, "MM/dd/yyyy hh:mm:ss a")) {
            String message = Utils.parseTime(data.get(position).read_date, "MM/dd/yyyy hh:mm:ss a", "HH:mm");
            holder.msgotherreadtime.setText(activity.getResources().getString(R.string.sent) + " " + message);
            holder.picotherreadtime.setText(activity.getResources().getString(R.string.sent) + " " + message);
        } else {
            holder.msgotherreadtime.setText(activity.getResources().getString(R.string.delivered));
            holder.picotherreadtime.setText(activity.getResources().getString(R.string.delivered));
        }

        // The friend's branches mirror MyChat: sticker, then media, then text. Each also binds the
        // avatar and shows the time line only for an active message.
        if (data.get(position).mess.contains("ST1C43R")) {
            holder.lnrotherimgchat.setVisibility(View.VISIBLE);
            holder.imgimageprofile.setOnClickListener(ProfileClick);
            ShowSticker(holder.imgotherimagemisc, position);
            if (data.get(position).pic != null && data.get(position).pic.length() > 0) {
                imageLoader.displayImage(profile, holder.imgimageprofile, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        SetDefaultAvtar(position, holder.imgimageprofile);

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        SetDefaultAvtar(position, holder.imgimageprofile);

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        SetDefaultAvtar(position, holder.imgimageprofile);

                    }
                });
            } else {
                SetDefaultAvtar(position, holder.imgimageprofile);


            }
            triggerReadDate(holder.picotherreadtime, data.get(position).isActive);
        } else if (data.get(position).attach.length() > 0 || Utils.checkIfGif(data.get(position).mess) || Utils.checkIfPhotoConversation(data.get(position).mess)) {
            // Same GIF-or-image split as in MyChat, using the friend-side views and spinner.
            if (Utils.checkIfGif(data.get(position).mess)) {
                try {
                    holder.otheruserprogwrapper.setVisibility(View.VISIBLE);
                    holder.otheruserprog.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.txt_ff6d00), android.graphics.PorterDuff.Mode.MULTIPLY);
                    ShowGif(holder.imgotherimagemisc, data.get(position).mess, holder.imgotherwrapper, holder.otheruserprogwrapper);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                ShowImageView(holder.imgotherimage, Utils.checkIfPhotoConversation(data.get(position).mess) ? data.get(position).mess : data.get(position).attach, holder.imgotherwrapper, Utils.checkIfPhotoConversation(data.get(position).mess));
            }
            holder.lnrotherimgchat.setVisibility(View.VISIBLE);
            holder.imgimageprofile.setOnClickListener(ProfileClick);
            if (data.get(position).pic != null && data.get(position).pic.length() > 0) {
                imageLoader.displayImage(profile, holder.imgimageprofile, Utils.getFadeOption(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        SetDefaultAvtar(position, holder.imgimageprofile);

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        SetDefaultAvtar(position, holder.imgimageprofile);

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        SetDefaultAvtar(position, holder.imgimageprofile);

                    }
                });
            } else {
                SetDefaultAvtar(position, holder.imgimageprofile);

            }
            triggerReadDate(holder.picotherreadtime, data.get(position).isActive);
        } else {
            // The same cleanup and emoji decoding as in MyChat, applied before the text is shown.
            String msgvalue1 = data.get(position).mess;
            msgvalue1 = getFormattedString(msgvalue1);
            msgvalue1 = EmojiHandler.decodeJava(msgvalue1);
            holder.lnrothermsgchat.setVisibility(View.VISIBLE);
            final String finalMsgvalue1 = msgvalue1;
            holder.txtothermsg.setText(finalMsgvalue1);
            // Unlike MyChat, the keyword checks here run on the decoded text rather than the raw
            // message.
            holder.txtothermsg.setOnClickListener(v -> {
                if (finalMsgvalue1.contains("facebook") && Utils.isAppInstalledOrNot(activity, Utils.vPackageFacebook)) {
                    openApp(Utils.vPackageFacebook);
                } else if (finalMsgvalue1.contains("instagram") && Utils.isAppInstalledOrNot(activity, Utils.vPackageInsta)) {
                    openApp(Utils.vPackageInsta);
                } else if (finalMsgvalue1.contains("twitter") && Utils.isAppInstalledOrNot(activity, Utils.vPackageTwitter)) {
                    openApp(Utils.vPackageTwitter);
                } else {
                    try {
                        Intent inn = new Intent(Intent.ACTION_VIEW, Uri.parse(finalMsgvalue1));
                        activity.startActivity(inn);
                    } catch (Exception ex) {
                        Debug.e(TAG, "ACTION_VIEW Error:" + ex.getMessage());
                    }
                }
            });
            if (Utils.isOnlyEmoji(finalMsgvalue1)) {
                holder.txtotheremoji.setText(finalMsgvalue1);
                holder.txtotheremoji.setVisibility(View.VISIBLE);
            } else {
                holder.lnrothermsgchatcontent.setVisibility(View.VISIBLE);
            }

            holder.imgmsgprofile.setOnClickListener(ProfileClick);
            // FrdID must parse as an int here; a non-numeric id throws NumberFormatException while
            // the row is bound. An id of zero or less shows the launcher icon instead of a loaded
            // avatar.
            if (Integer.parseInt(FrdID) > 0) {
                imageLoader.displayImage(profile, holder.imgmsgprofile, Utils.getFadeOption(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        SetDefaultAvtar(position, holder.imgmsgprofile);

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        SetDefaultAvtar(position, holder.imgmsgprofile);

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        SetDefaultAvtar(position, holder.imgmsgprofile);

                    }
                });
            } else {
                holder.imgmsgprofile.setImageResource(R.drawable.ic_launcher);
            }

            triggerReadDate(holder.msgotherreadtime, data.get(position).isActive);
        }
    }

    /**
     * Picks the gender default image from the message at position. Loader callbacks can arrive
     * after the list has changed, so an out-of-range position is swallowed instead of crashing.
     */
    private void SetDefaultAvtar(int position, ImageView otherimageprofile) {
        try {
            if (data.size() != 0)
                Utils.selectDefaultImageGender(otherimageprofile, data.get(position).sex);
        } catch (Exception ignored) {

        }
    }

    /**
     * Loads the URL as an animated GIF with 22 dp rounded corners. Decoded frames are kept in the
     * disk cache but not in memory. The wrapper is given GifClick, and its tag still holds the row
     * position from getView.
     */
    private void ShowGif(ImageView imgMy_Image, final String url, LinearLayout imgwrapper, final RelativeLayout progwrapper) {
        imgMy_Image.setVisibility(View.VISIBLE);
        imgMy_Image.setImageBitmap(null);
        imgMy_Image.setImageResource(0);
        imgwrapper.setOnClickListener(GifClick);
        GlideApp.with(context).asGif().transform(new RoundedCornersTransformation(Utils.dpToPx(context, 22.0F), 0)).load(url).fitCenter().transition(DrawableTransitionOptions.withCrossFade()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).skipMemoryCache(true).listener(new RequestListener<GifDrawable>() {

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                // Both outcomes hide the spinner. Returning false lets Glide carry on with its
                // usual handling, setting the resource or error drawable on the target.
                progwrapper.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                progwrapper.setVisibility(View.GONE);
                return false;
            }
        }).into(imgMy_Image);

    }

    /**
     * Returns 0 for every section index.
     */
    @Override
    public int getPositionForSection(int section) {
        return 0;
    }

    /**
     * Returns one less than the index of the first section id greater than position, or the last
     * index when none is greater. Example: ids [5, 9] give 0 for position 7, -1 for position 3 and
     * 1 for position 12.
     */
    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < mSectionIndices.size(); i++) {
            if (position < mSectionIndices.get(i)) {
                return i - 1;
            }
        }
        return mSectionIndices.size() - 1;
    }

    @Override
    public Object[] getSections() {
        // The array is returned as is, so callers see the one built by the latest init.
        Debug.e("getSections", "" + Arrays.toString(mSectionLetters));
        return mSectionLetters;
    }

    /**
     * Header rows reuse the ViewHolder type but fill only txtMsgDate. Each header shows the header
     * text of the message at that position.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.section_header, null);
            holder.txtMsgDate = (TextView) convertView.findViewById(R.id.txtmsgdate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Debug.e("getHeaderView", "" + data.get(position).getHeaderId());

        holder.txtMsgDate.setText(data.get(position).getHeader());

        return convertView;
    }

    /**
     * StickyListHeaders draws one header over each run of adjacent rows that share this id, so
     * messages must be sorted by header for groups to stay together.
     */
    @Override
    public long getHeaderId(int position) {
        return data.get(position).getHeaderId();
    }

    /**
     * One holder type serves both the message row and the header row; header holders leave all
     * chat fields null.
     */
    public class ViewHolder {
        LinearLayout lnrMyMsgChat, lnrmymsgchatcontent;
        TextView txtMyMsg;
        TextView txtMsgDate, txtMsgRead, txtImageRead;

        LinearLayout lnrMyImgChat, imgMyWrapper;
        ImageView imgMyImage;

        ImageView imgMyImageMisc;
        RelativeLayout myProgWrapper;
        ProgressBar myProg;
        TextView txtmyemoji;

        LinearLayout lnrothermsgchat, lnrothermsgchatcontent;
        TextView txtothermsg, txtotheremoji;

        ImageView imgotherimage;

        ImageView imgotherimagemisc;
        LinearLayout lnrotherimgchat, imgotherwrapper;
        CircleImageView imgmsgprofile, imgimageprofile;
        TextView msgotherreadtime, picotherreadtime;

        CircleImageView typeimageprofile;
        LinearLayout lnrtypingchat;
        View convLoaderBubble1, convLoaderBubble2, convLoaderBubble3;
        RelativeLayout otheruserprogwrapper;
        ProgressBar otheruserprog;
    }

    /**
     * Shows the time line only for the active message, keeping it hidden on the rest.
     */
    private void triggerReadDate(View view, boolean isActive) {
        if (isActive) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

    }

    /**
     * Reruns bubbleAnimation; bubbleAnimation itself posts it again, which makes the animation
     * loop.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            bubbleAnimation();
        }
    };

    /**
     * Each bubble shrinks to half size over 250 ms and grows back to full size, with the second
     * and third bubbles starting 250 ms and 500 ms later to form a wave. The cycle reposts every
     * 1700 ms and continues until a run finds Constant.typeViewHolder null.
     */
    private void bubbleAnimation() {
        final ViewHolder holder = Constant.typeViewHolder;
        Debug.e(TAG, holder + "");
        // Checked after the holder is read and logged, so a null holder ends the loop without
        // posting again.
        if (Constant.typeViewHolder == null)
            return;
        holder.convLoaderBubble1.animate().setDuration(250).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The listener is cleared before the grow step because ViewPropertyAnimator keeps
                // a listener for later animations on the same view. Without clearing, this end
                // handler could fire again and start another shrink.
                holder.convLoaderBubble1.animate().setListener(null);
                holder.convLoaderBubble1.animate().setDuration(250).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        holder.convLoaderBubble1.animate().setListener(null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).scaleX(1f).scaleY(1f).start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).scaleX(.5f).scaleY(.5f).start();

        // The start delay puts the second bubble 250 ms behind the first.
        holder.convLoaderBubble2.animate().setDuration(250).setStartDelay(250).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                holder.convLoaderBubble2.animate().setListener(null);
                holder.convLoaderBubble2.animate().setDuration(250).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        holder.convLoaderBubble2.animate().setListener(null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).scaleX(1f).scaleY(1f).start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).scaleX(.5f).scaleY(.5f).start();

        // The 500 ms delay makes the third bubble trail the second by another 250 ms.
        holder.convLoaderBubble3.animate().setDuration(250).setStartDelay(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                holder.convLoaderBubble3.animate().setListener(null);
                holder.convLoaderBubble3.animate().setDuration(250).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        holder.convLoaderBubble3.animate().setListener(null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).scaleX(1f).scaleY(1f).start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).scaleX(.5f).scaleY(.5f).start();
        // Removing any pending run first keeps a single loop alive when OtherChat calls
        // bubbleAnimation again during a rebind.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 1700);
    }
}

/*
 * Shows a live-chat barrage as a RecyclerView list with one row per BarrageEntity, picking the row
 * layout and holder from the entity's type code. Callers add entities with addData, and may first
 * pass a new chat message to repetitionChatMsg, which moves a repeat flag onto a message that
 * matches a recent one. While binding, a flagged message or a subscription row gets a tappable tag
 * added at its end by getSubText, and taps on that tag go to the BarrageOnclickListener. The list
 * given to the constructor is used and changed in place.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.BarrageEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMChatAttrBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ColorUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.RoundBackgroundColorSpan;

import java.util.List;

public class BarrageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the values of BarrageEntity.type. getItemViewType returns that field unchanged, so
     * it picks the layout directly, and any value not listed here falls to the type-0 layout in
     * onCreateViewHolder.
     */
    public final static int TYPE_INFOR = 0;
    public final static int TYPE_LABEL = 1;
    public final static int TYPE_MSG = 2;
    public final static int TYPE_SUB = 3;
    public final static int TYPE_EMOJI = 4;
    public final static int TYPE_MSG_BUBBLE = 5;

    public final static int   TYPE_GIFT_MSG = 6;
    public final static int   TYPE_SYSTEM_MSG = 7;
    public final static int TYPE_GAME = 9;

    /**
     * Used to resolve colors, to look up AuthCheckConfig and to convert dp to pixels while
     * binding.
     */
    Context                  mContext;
    List<BarrageEntity>      mDataList;
    private BarrageOnclickListener mBarrageOnclickListener;
    private final LayoutInflater   layoutInflater;

    public BarrageAdapter(Context context, List<BarrageEntity> list) {
        this.mDataList = list;
        this.mContext = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Inserts at index 0 or at the end, then rebinds the whole list. If the list is null the
     * entity is dropped without any error.
     */
    public void addData(BarrageEntity barrageEntity, boolean addHead) {
        if (mDataList != null) {
            if(addHead){
                mDataList.add(0,barrageEntity);
            }else{
                mDataList.add(barrageEntity);
            }
            notifyDataSetChanged();
        }

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Message, gift, game and system rows share the type-2 layout, and TYPE_SUB reuses
        // TYPE_INFOR's layout. Only onBindViewHolder, which reads the type again, treats them
        // differently.
        switch (viewType){
            case TYPE_INFOR:
                holder = new TextViewHolder(layoutInflater.
                        inflate(R.layout.gss_res_live_barrage_type_0_item_layout,parent,false));
                break;
            case TYPE_LABEL:
                holder = new TextViewHolder(layoutInflater.
                        inflate(R.layout.gss_res_live_barrage_type_1_item_layout,parent,false));
                break;
            case TYPE_MSG:
            case TYPE_GIFT_MSG:
            case TYPE_GAME:
            case TYPE_SYSTEM_MSG:
                holder =  new TextViewHolder(layoutInflater.
                        inflate(R.layout.gss_res_live_barrage_type_2_item_layout,parent,false));
                break;
            case TYPE_SUB:
                holder = new TextViewHolder(layoutInflater.
                        inflate(R.layout.gss_res_live_barrage_type_0_item_layout,parent,false));
                break;
            case TYPE_EMOJI:
                holder = new EmojiViewHolder(layoutInflater.
                        inflate(R.layout.gss_res_live_barrage_type_4_item_layout,parent,false));
                break;
            case TYPE_MSG_BUBBLE:
                holder =  new BubbleTextViewHolder(layoutInflater.
                        inflate(R.layout.gss_res_live_barrage_type_3_item_layout,parent,false));
                break;
            default:
                holder = new TextViewHolder(layoutInflater.
                        inflate(R.layout.gss_res_live_barrage_type_0_item_layout,parent,false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // This is null only when the list is empty. Each branch below checks for it before
        // binding.
        final BarrageEntity entity = getItem(position);
        if(holder instanceof TextViewHolder){
            TextViewHolder textViewHolder = (TextViewHolder) holder;
            if (entity!=null){
                int itemViewType = getItemViewType(position);
                // A subscription row gets its tag only while streamerId is set. clearSteamerId
                // nulls that field, so later binds of the same row show plain text. The tap
                // handler reads streamerId from the final entity at tap time.
                if(itemViewType==TYPE_SUB&&!TextUtils.isEmpty(entity.streamerId)){
                    SpannableStringBuilder  str = getSubText(mContext, entity.text,
                            LanguageUtils.getInstance().getString("gss_res_chat_i_want_too"),
                            ContextCompat.getColor(mContext, R.color.gss_rescolor_86C080), new ClickableSpan() {
                                @Override
                                public void onClick(@NonNull View widget) {
                                    if (mBarrageOnclickListener != null) {
                                        mBarrageOnclickListener.onSubscribe(entity.streamerId);
                                    }
                                }
                            });
                    textViewHolder.textInfo.setText(str);
                }else if(itemViewType==TYPE_MSG){
                    // The tag is added only when repetitionChatMsg has flagged this entity and the
                    // config holds a non-empty comment. Tapping the tag sends the entity's
                    // chatText back through onSendChat.
                    String appendComment = AuthCheckConfig.getInstance(mContext).getAppendComment();
                    if(entity.isRepetitionChatMsg&&!TextUtils.isEmpty(appendComment)) {
                        SpannableStringBuilder str = getSubText(mContext, entity.text, appendComment,
                                ContextCompat.getColor(mContext, R.color.gss_rescolor_FFA94D), new ClickableSpan() {
                                    @Override
                                    public void onClick(@NonNull View widget) {
                                        if (mBarrageOnclickListener != null) {
                                            mBarrageOnclickListener.onSendChat(entity.chatText);
                                        }
                                    }
                                });
                        textViewHolder.textInfo.setText(str);
                    }else{
                        textViewHolder.textInfo.setText(entity.text);
                    }
                } else{
                    textViewHolder.textInfo.setText(entity.text);
                }
            }
        }else if (holder instanceof EmojiViewHolder){
            if (entity!=null){
                EmojiViewHolder emojiViewHolder = (EmojiViewHolder) holder;
                emojiViewHolder.bind(entity);
            }
        }else if(holder instanceof BubbleTextViewHolder){
            if (entity!=null){
                BubbleTextViewHolder textViewHolder = (BubbleTextViewHolder) holder;
                textViewHolder.textInfo.setText(entity.text);
                // In a bubble row, textInfo shows the name text and bubbleText shows chatText,
                // colored across its full length with the bubble's text color. The bubble color is
                // used for both the fill and the border of the background.
                RTMChatAttrBean.BubbleStyleBean bubble = entity.style.getBubble();
                String textColor = bubble.getTextColor();
                int strokeColor = ColorUtils.parseColor(bubble.getColor());
                GradientDrawable bubbleBg = getBubbleBg(strokeColor, strokeColor);
                textViewHolder.bubbleText.setBackground(bubbleBg);
                SpannableStringBuilder spannableStringBuilder  = new SpannableStringBuilder(entity.chatText);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(ColorUtils.parseColor(
                                                textColor)), 0, spannableStringBuilder.length(),
                                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                String appendComment = AuthCheckConfig.getInstance(mContext).getAppendComment();
                if(entity.isRepetitionChatMsg&&!TextUtils.isEmpty(appendComment)) {
                    // The colored builder is passed in as the base, so the message keeps its text
                    // color. Only the appended comment gets the tag styling and the click span.
                    SpannableStringBuilder str = getSubText(mContext, spannableStringBuilder, appendComment,
                            ContextCompat.getColor(mContext, R.color.gss_rescolor_FFA94D), new ClickableSpan() {
                                @Override
                                public void onClick(@NonNull View widget) {
                                    if (mBarrageOnclickListener != null) {
                                        mBarrageOnclickListener.onSendChat(entity.chatText);
                                    }
                                }
                            });
                    textViewHolder.bubbleText.setText(str);
                }else{
                    textViewHolder.bubbleText.setText(spannableStringBuilder);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mDataList.get(position).type;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }
    private BarrageEntity getItem(int position){
        if (!mDataList.isEmpty()){
            return mDataList.get(position);
        }
        return null;
    }
    /**
     * This does not notify the adapter. Rows already on screen keep their subscribe tag until they
     * are bound again.
     */
    public void clearSteamerId(){
        for(BarrageEntity entity:mDataList){
            entity.streamerId = null;
        }
    }
    public List<BarrageEntity> getDataList() {
        return mDataList;
    }


    static class TextViewHolder extends RecyclerView.ViewHolder {
        TextView textInfo ;
        public TextViewHolder(View itemView) {
            super(itemView);
            textInfo = itemView.findViewById(R.id.info_tv);
            // LinkMovementMethod is what lets ClickableSpan tags in this text receive taps.
            // Without it the subscribe and resend tags would not react.
            textInfo.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    static class EmojiViewHolder extends RecyclerView.ViewHolder {

        private final TextView userNameText;
        private final ImageView emojiImage;
        private View itemView;

        public EmojiViewHolder(View itemView) {
            super(itemView);
            userNameText = itemView.findViewById(R.id.tv_user_name_text);
            userNameText.setMovementMethod(LinkMovementMethod.getInstance());
            emojiImage = itemView.findViewById(R.id.iv_emoji_image);
            this.itemView = itemView;
        }

        public void bind(BarrageEntity entity) {
            userNameText.setText(entity.text);
            // FitCenter is applied to static images through optionalTransform, and to animated
            // WebP frames through WebpDrawableTransformation, so both kinds fit inside emojiImage.
            FitCenter fitCenter = new FitCenter();
            Glide.with(itemView.getContext()).
                    load(entity.url)
                    .placeholder(R.drawable.gss_resicon_gift_lift_item_default)
                    .error(R.drawable.gss_resicon_gift_lift_item_error)
                    .optionalTransform(fitCenter)
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(fitCenter))
                    .into(emojiImage);
        }
    }

    static class BubbleTextViewHolder extends RecyclerView.ViewHolder {

        private final TextView textInfo;
        private final AppCompatTextView bubbleText;

        public BubbleTextViewHolder(View itemView) {
            super(itemView);
            textInfo = itemView.findViewById(R.id.tv_user_name_text);
            textInfo.setMovementMethod(LinkMovementMethod.getInstance());
            bubbleText = itemView.findViewById(R.id.tv_user_babble_text);
            bubbleText.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    /**
     * The new entity is compared with every text or bubble message in the list, so if it is
     * already in the list it matches itself. Each flagged entry is cleared, and the last one is
     * remembered as existEntity. The new entity is flagged if any entry has the same chatText and
     * is less than ten minutes old. For example, take A "hi" (flagged) and B "hi" from 3 minutes
     * ago, then add C "hi": A is cleared and C is flagged. If D "yo" arrives next, C is cleared
     * and then restored, because D matched nothing.
     */
    public void repetitionChatMsg(BarrageEntity barrageEntity){
        String currentMsg = barrageEntity.chatText;
        BarrageEntity existEntity = null;
        for(BarrageEntity entity:mDataList){
            if(entity.type == TYPE_MSG||entity.type == TYPE_MSG_BUBBLE) {
                if(entity.isRepetitionChatMsg){
                    existEntity= entity;
                    entity.isRepetitionChatMsg = false;
                }
                if(currentMsg!=null&&TextUtils.equals(currentMsg,entity.chatText)&&
                        System.currentTimeMillis()-entity.date<10 * 60 * 1000){
                    barrageEntity.isRepetitionChatMsg = true;
                }
            }
        }
        if(existEntity!=null){
            // The earlier flag comes back only if the new message did not take it over. This keeps
            // the resend tag on one of the two entries.
            existEntity.isRepetitionChatMsg = !barrageEntity.isRepetitionChatMsg;
        }
    }

    public void setBarrageOnclickListener(BarrageOnclickListener barrageOnclickListener) {
        mBarrageOnclickListener = barrageOnclickListener;
    }

    public interface BarrageOnclickListener{
        void onSubscribe(String streamerId);
        void onSendChat(String chatMsg);
    }

    /**
     * Copies info along with its spans, appends sub, and puts the rounded tag background and the
     * click span only on the range from info.length() to the new end. For an info of length 5 and
     * a sub of length 3, that range is 5 to 8.
     */
    private SpannableStringBuilder getSubText(Context context,
                                              SpannableStringBuilder info,
                                              String sub,
                                              int subColor,
                                              ClickableSpan span){
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(info);
        spannableStringBuilder.append(sub);
        spannableStringBuilder.setSpan(new RoundBackgroundColorSpan(context, ColorUtils.parseColor("#33E4D9BD"), subColor, Utils.dp2px(context,8)),
                info.length(), spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(span,info.length(), spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    private GradientDrawable getBubbleBg(int strokeColor, int bgColor) {
        int strokeSize = Utils.dp2px(mContext, 4);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(bgColor);
        // setCornerRadii takes x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners. The first pair is 0, so the top-left corner is square and the others are
        // rounded by 4dp.
        float[] radius = new float[]{0, 0, strokeSize, strokeSize, strokeSize, strokeSize, strokeSize, strokeSize};
        gradientDrawable.setCornerRadii(radius);
        // The stroke width is 1 pixel, not dp, so it stays one pixel thick at every screen
        // density.
        gradientDrawable.setStroke(1, strokeColor);
        return gradientDrawable;
    }
}

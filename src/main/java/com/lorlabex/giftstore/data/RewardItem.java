/*
 * Models one reward entry from server JSON and turns it into display pieces: a quality frame
 * asset, an animation, a color and a styled description line. buildDescSpan fills a localized
 * template with the value range and name. It picks a three-placeholder template when the store
 * config is paused and a chance rate is present. It then colors a marked section and the item
 * name.
 */
package com.lorlabex.giftstore.data;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.animation.AnimationHelper;
import com.lorlabex.giftstore.event.TextStyleUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardItem {

    /**
     * Graded chance level that selects the description template; listFromJson can use it to drop
     * items whose value is 0 or below.
     */
    private int chance;
    private String chanceRate;
    private String desc;
    private String image;
    private String imageChip;

    private String imageQuality;
    private int maxValue;
    private int minValue;
    private String name;
    private String nums;
    private int quality;
    /**
     * Every key is read with opt, so missing fields become 0 or empty strings instead of throwing.
     */
    public static RewardItem fromJson(JSONObject jsonObj) {
        RewardItem item = new RewardItem();

        item.chance = jsonObj.optInt("chance");
        jsonObj.optString("item_id");
        item.minValue = jsonObj.optInt("min_value");
        item.maxValue = jsonObj.optInt("max_value");
        item.name = jsonObj.optString("name");
        item.image = jsonObj.optString("image");
        item.imageChip = jsonObj.optString("image_chip");
        item.imageQuality = jsonObj.optString("image_quality");
        item.quality = jsonObj.optInt("quality");
        jsonObj.optString("type");
        item.chanceRate = jsonObj.optString("chance_rate");
        item.desc = jsonObj.optString("desc");
        item.nums = jsonObj.optString("nums");
        return item;
    }

    /**
     * With enableChanceValue false every item is kept; with it true only items whose chance is
     * above 0 remain. A null array yields an empty list, and a non-object element throws
     * JSONException.
     */
    public static List<RewardItem> listFromJson(JSONArray ary, boolean enableChanceValue) throws JSONException {
        List<RewardItem> list = new ArrayList<>();

        if (ary != null) {
            for (int i = 0; i < ary.length(); ++i) {
                RewardItem item = fromJson(ary.getJSONObject(i));
                if (!enableChanceValue || item.chance > 0) {
                    list.add(item);
                }
            }
        }

        return list;
    }

    /**
     * Qualities 1 to 8 select their own asset; 0 and any other value fall back to the quality_0
     * asset.
     */
    public String getQualityIcon() {
        switch (quality) {
            case 1: {
                return "android_asset://kg-gift-store/sdk__props_quality_1.png";
            }

            case 2: {
                return "android_asset://kg-gift-store/sdk__props_quality_2.png";
            }

            case 3: {
                return "android_asset://kg-gift-store/sdk__props_quality_3.png";
            }

            case 4: {
                return "android_asset://kg-gift-store/sdk__props_quality_4.png";
            }

            case 5: {
                return "android_asset://kg-gift-store/sdk__props_quality_5.png";
            }

            case 6: {
                return "android_asset://kg-gift-store/sdk__props_quality_6.png";
            }

            case 7: {
                return "android_asset://kg-gift-store/sdk__props_quality_7.png";
            }

            case 8: {
                return "android_asset://kg-gift-store/sdk__props_quality_8.png";
            }

            case 0:
            default: {
                return "android_asset://kg-gift-store/sdk__props_quality_0.png";
            }
        }
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }

    public String getImageChip() {
        return imageChip;
    }

    public String getImageQuality() {
        return imageQuality;
    }

    /**
     * Chance 1 to 5 picks a graded template key and any other value picks the definite-chance key.
     * The range is a single number when min equals max, e.g. 3 and 3 give "3", while 2 and 5 give
     * "2-5".
     */
    public Spannable buildDescSpan() {
        Activity context = KGTools.getActivity();

        String nameTxt;

        String chanceText;
        switch (chance) {
            case 1:
                chanceText = "kg_gift_store__very_low_chance";
                break;
            case 2:
                chanceText = "kg_gift_store__low_chance";
                break;
            case 3:
                chanceText = "kg_gift_store__medium_chance";
                break;
            case 4:
                chanceText = "kg_gift_store__high_chance";
                break;
            case 5:
                chanceText = "kg_gift_store__very_high_chance";
                break;
            default:
                chanceText = "kg_gift_store__definite_chance";
                break;
        }
        nameTxt = UIUtil.getString(context, chanceText);

        String num = minValue == maxValue ? minValue + "" : minValue + "-" + maxValue;

        String txt;

        // The paused template takes chance rate, range and name as {0}, {1} and {2}; otherwise the
        // chance template takes only range and name as {0} and {1}.
        if (!TextUtils.isEmpty(chanceRate) && KGGiftStore.get().getConfig() != null
                && KGGiftStore.get().getConfig().paused) {
            /*
             * 恐暴龙模式
             *
             * 第一个是概率值
             * 第二个是范围
             * 第三个是内容
             * */
            txt = TextStyleUtil.replaceTexts(UIUtil.getString(context,
                            "kg_gift_store__darkness_megalosaurus"),
                    new String[]{"{0}", "{1}", "{2}"}, chanceRate, num, name);
        } else {
            txt = TextStyleUtil.replaceTexts(nameTxt,
                    new String[]{"{0}", "{1}"}, num, name);
        }

        /*
         * {color}xxxxx{/color}
         *
         * xxxx 为文本
         * 去掉 color标签
         * */
        int colorStart = txt.indexOf("{color}");
        int colorEnd = txt.indexOf("{/color}");
        txt = TextStyleUtil.replaceTexts(txt, new String[]{"{color}",
                "{/color}"}, "", "");

        // Marker positions were found before the markers were removed. The start stays valid, but
        // the end shifts left by the 7 characters of "{color}". For example, "ab{color}cd{/color}"
        // has markers at 2 and 11 and becomes "abcd", with a white span from 2 to 4 over "cd".
        colorEnd = colorEnd - 7;

        SpannableString span = new SpannableString(txt);
        // The span is set only when an opening marker was found and the adjusted end is not before
        // it.
        if (colorStart != -1 && colorEnd >= colorStart) {
            span.setSpan(new ForegroundColorSpan(0xFFFFFFFF), colorStart,
                    colorEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The name is colored at its first occurrence in the final text, using the color from
        // getQualityColor.
        colorStart = txt.indexOf(name);
        colorEnd = name.length() + colorStart;
        span.setSpan(new ForegroundColorSpan(getQualityColor()), colorStart, colorEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public String getName() {
        return name;
    }

    public String getNums() {
        return nums;
    }

    /**
     * Qualities 1 to 8 each get their own animation; any other quality returns null, so callers
     * must handle a missing animation.
     */
    public AnimationDrawable getAnimation() {
        switch (quality) {
            case 1:
                return AnimationHelper.createLvAnimation();
            case 2:
                return AnimationHelper.createLanAnimation();
            case 3:
                return AnimationHelper.createZiAnimation();
            case 4:
                return AnimationHelper.createCheng1Animation();
            case 5:
                return AnimationHelper.createCheng2Animation();
            case 6:
                return AnimationHelper.createHong1Animation();
            case 7:
                return AnimationHelper.createHong2Animation();
            case 8:
                return AnimationHelper.createHongDefaultAnimation();
        }

        return null;
    }

    /**
     * Qualities 1 to 6 use their own color resources; 0 and every other value, including 7 and 8,
     * use the quality 0 color.
     */
    public int getQualityColor() {
        Activity context = KGTools.getActivity();
        int color;

        switch (quality) {
            default:
            case 0:
                color = UIUtil.getColor(context, "sdk__quality_color_0");
                break;
            case 1:
                color = UIUtil.getColor(context, "sdk__quality_color_1");
                break;
            case 2:
                color = UIUtil.getColor(context, "sdk__quality_color_2");
                break;
            case 3:
                color = UIUtil.getColor(context, "sdk__quality_color_3");
                break;
            case 4:
                color = UIUtil.getColor(context, "sdk__quality_color_4");
                break;
            case 5:
                color = UIUtil.getColor(context, "sdk__quality_color_5");
                break;
            case 6:
                color = UIUtil.getColor(context, "sdk__quality_color_6");
                break;
        }

        return color;
    }
}

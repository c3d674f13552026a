/*
 * Looks up resources by name in the package KGTools.pkgName and reads localized text in the
 * language set by the "lang" property instead of the device locale. Localized reads go through
 * getResourcesByLangCode: above API 17 it builds and softly caches a context configured for that
 * locale, while at or below it rewrites the application Resources configuration, redoing it after
 * each activity resume or pause because the lifecycle callback clears CURRENT_LOCAL. The remaining
 * helpers convert dp and sp to pixels, read the current activity's content size and fit a
 * width-to-height ratio into a box.
 */
package com.lorlabex.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.ViewGroup;

import java.lang.ref.SoftReference;
import java.util.Locale;

@SuppressLint ("DiscouragedApi")
public class UIUtil{

    // Locale last written into the application Resources on API 17 and below; null means the next
    // localized read must apply it again.
    static Locale CURRENT_LOCAL;

    static {
        KGActivityLifecycle.instance().registerLifecycle(new KGActivityLifecycle.LifecycleCallback() {
            @Override public void onResumed(Activity activity) {
                CURRENT_LOCAL = null;
            }
            @Override public void onPaused(Activity activity) {
                CURRENT_LOCAL = null;
            }
        });
    }

    // getIdentifier returns 0 when no drawable has that name, so a missing name logs a warning and
    // yields the transparent placeholder drawable rather than failing.
    public static Drawable getDrawable(Context ctx, String res) {
        Resources sysRes = ctx.getApplicationContext().getResources();
        int       id     = sysRes.getIdentifier(res, "drawable", KGTools.pkgName);
        if (id <= 0) {
            KGLog.w_F("[sdk-log-tools]", "[UIUtil|getDrawable]==> not found drawable: {0}", res);
            id = R.drawable.kg_tools__transparent;
        }
        return sysRes.getDrawable(id);
    }

    public static int getDrawableId(Context ctx, String res){
        Resources sysRes = ctx.getApplicationContext().getResources();
        int       id     = sysRes.getIdentifier(res, "drawable", KGTools.pkgName);
        if (id <= 0) {
            KGLog.w_F("[sdk-log-tools]", "[UIUtil|getDrawableId]==> not found drawable: {0}", res);
            id = R.drawable.kg_tools__transparent;
        }
        return id;
    }

    // A missing colour name logs a warning and returns 0, which as a colour int is fully
    // transparent.
    public static int getColor(Context ctx, String res){
        Resources sysRes = ctx.getApplicationContext().getResources();
        int       id     = sysRes.getIdentifier(res, "color", KGTools.pkgName);
        if(id <= 0){
            KGLog.w_F("[sdk-log-tools]", "[UIUtil|getColor]==> not found color: {0}", res);
            return 0;
        }
        return sysRes.getColor(id);
    }

    // Unlike the drawable and colour lookups this uses the given context's own resources, and a
    // missing id is logged only at verbose level and returned as 0.
    public static int getId(Context ctx, String res){
        Resources sysRes = ctx.getResources();
        int id = sysRes.getIdentifier(res, "id", KGTools.pkgName);
        if (id <= 0) {
            KGLog.v_F("[sdk-log-tools]", "[UIUtil|getId]==> not found id: {0}", res);
        }
        return id;
    }

    // A missing name gives ""; a found one is read through the language-aware getString(Context,
    // int), so the "lang" property applies.
    public static String getString(Context ctx, String res) {
        Resources sysRes = ctx.getResources();
        int       id     = sysRes.getIdentifier(res, "string", KGTools.pkgName);
        if (id <= 0) {
            KGLog.w_F("[sdk-log-tools]", "[UIUtil|getString]==> not found string: {0}", res);
            return StrUtil.EMPTY;
        }
        return getString(ctx, id);
    }

    // The find methods neither log nor fall back; callers must check for 0 themselves.
    public static int findColorId(Context ctx, String res) {
        return ctx.getApplicationContext().getResources().getIdentifier(res, "color", KGTools.pkgName);
    }

    public static int findIntId(Context ctx, String res) {
        return ctx.getResources().getIdentifier(res, "integer", KGTools.pkgName);
    }

    public static int findDrawableId(Context ctx, String res) {
        return ctx.getResources().getIdentifier(res, "drawable", KGTools.pkgName);
    }

    // Width and height are cached together in KGTools. If the content view has not been laid out
    // yet its size is 0, so the cache stays empty and the next call measures again.
    public static int scWidth(){
        if(KGTools.scWidth == 0) {
            ViewGroup   parent = KGTools.getActivityContentView(KGTools.getActivity());
            KGTools.scWidth  = parent.getWidth();
            KGTools.scHeight = parent.getHeight();
        }
        return KGTools.scWidth;
    }

    public static int scHeight(){
        if(KGTools.scHeight == 0) {
            ViewGroup parent = KGTools.getActivityContentView(KGTools.getActivity());
            KGTools.scWidth  = parent.getWidth();
            KGTools.scHeight = parent.getHeight();
        }
        return KGTools.scHeight;
    }

    // Maps the "lang" property to a Locale, lower-casing it under Locale.ENGLISH so the case
    // mapping does not depend on the device locale. A missing property or an unlisted code falls
    // back to the device default, and both "_" and "-" spellings are accepted for the Chinese
    // codes.
    public static Locale getLocaleByLangCode() {
        String      langCode = (String) KGTools.getProperties("lang");
        if (langCode == null) return Locale.getDefault();

        switch (langCode.toLowerCase(Locale.ENGLISH)) {
            case "en":
                return Locale.ENGLISH;
            case "es":
                return new Locale("es");
            case "zh_tw":
            case "zh-tw":
                return Locale.TRADITIONAL_CHINESE;
            case "zh_cn":
            case "zh-cn":
                return Locale.SIMPLIFIED_CHINESE;
            case "ja":
                return Locale.JAPANESE;
            case "tr":
                return new Locale("tr");
            // Java's Locale has long used the legacy code "in" for Indonesian.
            case "id":
                return new Locale("in");
            case "pt":
                return new Locale("pt");
            case "vi":
                return new Locale("vi");
            case "th":
                return new Locale("th");
            case "ko":
                return Locale.KOREAN;
            case "pl":
                return new Locale("pl");
            case "ar":
                return new Locale("ar");
            case "ru":
                return new Locale("ru");
            case "fr":
                return Locale.FRENCH;
            case "sv":
                return new Locale("sv");
            case "my":
                return new Locale("ms");
            case "de":
                return Locale.GERMAN;
            case "nl":
                return new Locale("nl");
            case "it":
                return Locale.ITALIAN;
        }
        return Locale.getDefault();
    }

    public static Spanned getHtml(Context ctx, int resId) {
        Resources resources = getResourcesByLangCode(ctx);
        return Html.fromHtml(resources.getString(resId));
    }

    public static CharSequence getText(Context ctx, int resId) {
        return getResourcesByLangCode(ctx).getText(resId);
    }

    public static String getString(Context ctx, int resId) {
        return getResourcesByLangCode(ctx).getString(resId);
    }

    static SoftReference<Context> sLanguageContextSoftRef;

    // Above API 17 a separate context is created from a copy of the configuration, leaving the
    // application's own Resources untouched; the SoftReference lets the collector drop it, after
    // which the next call rebuilds it from the current "lang" value.
    private static Resources getResourcesByLangCode(Context ctx) {
        if (Build.VERSION.SDK_INT > 17) {
            Context languageContext = sLanguageContextSoftRef == null ? null : sLanguageContextSoftRef.get();

            if (languageContext == null) {
                Resources resources = ctx.getApplicationContext().getResources();
                Configuration configuration = new Configuration(resources.getConfiguration());
                configuration.locale = getLocaleByLangCode();

                languageContext = ctx.createConfigurationContext(configuration);
                sLanguageContextSoftRef = new SoftReference<>(languageContext);
            }
            return languageContext.getResources();
        }
        // At API 17 and below the shared application Resources are updated in place, so every
        // later reader of them sees the chosen locale; CURRENT_LOCAL marks this as done until the
        // next lifecycle reset.
        if (CURRENT_LOCAL == null) {
            Resources resources = ctx.getApplicationContext().getResources();
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.locale = getLocaleByLangCode();

            resources.updateConfiguration(configuration, resources.getDisplayMetrics());

            CURRENT_LOCAL = configuration.locale;
        }
        return ctx.getApplicationContext().getResources();
    }

    // The result is truncated to int: 10 dp at density 2.75 is 27.5 and returns 27.
    public static int dp2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getApplicationContext().getResources().getDisplayMetrics());
    }

    // The value is treated as sp, so it is scaled by the user's font scale as well as density, and
    // the result stays a float.
    public static float sp2px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dp, context.getApplicationContext().getResources().getDisplayMetrics());
    }

    // Lowers scale by 0.07 per recursive call until the height derived from wh plus the margin
    // fits leftHeight. Example: leftWidth 1000, leftHeight 500, margin 20, scale 0.5, wh 1: 500 by
    // 500 leaves -20, so the retry at 0.43 gives 430 by 430 with 50 to spare.
    @Deprecated
    public static int[] calculateViewSize(
            int leftWidth, int leftHeight, int rightMarginLeft, float scale, float wh
    ) {
        int w = (int) (leftWidth * scale);
        int h = (int) (w / wh);
        int residue = leftHeight - h - rightMarginLeft;
        KGLog.d_F("[sdk-log-tools]", "[UIUtil|calculateViewSize]==> space: {0}", residue);
        if (residue < 0) {
            return calculateViewSize(leftWidth, leftHeight, rightMarginLeft, scale - 0.07f, wh);
        }
        return new int[]{w, h};
    }

    // Integer arithmetic multiplies before dividing to keep precision: a 200x100 drawable at
    // height 50 gives 50*200/100 = 100.
    public static int getRatioWidth(Drawable drawable, int height){
        int w = drawable.getMinimumWidth();
        int h = drawable.getMinimumHeight();
        return height * w / h;
    }

    public static @Deprecated int getRatioHeight(Drawable drawable, int width){
        int w = drawable.getMinimumWidth();
        int h = drawable.getMinimumHeight();
        return width * h / w;
    }

    // Takes the smaller of the two content-to-window ratios so a window scaled by it fits both
    // ways: content 1920x1080 against {800, 600} gives 2.4 and 1.8, so 1.8.
    public static float calculateScale(int[] windowSize){
        ViewGroup parent = KGTools.getActivityContentView(KGTools.getActivity());
        int width  = parent.getWidth();
        int height = parent.getHeight();
        float scaleX = width * 1.f / windowSize[0];
        float scaleY = height * 1.f / windowSize[1];
        return Math.min(scaleX, scaleY);
    }

    // Fits ratio wh (width over height) inside width by height, starting from the full width and
    // falling back to the full height: for 400x300, wh 2 gives 400x200, while wh 1 gives a height
    // of 400, which is too tall, so the result is 300x300.
    public static int[] calculateViewSize(int width,
                                          int height,
                                          float wh) {
        int w = width;
        int h = (int) (w / wh);

        if (h > height) {
            h = height;
            w = (int) (h * wh);
        }

        return new int[]{w, h};
    }

}

/*
 * Shows the account server's page in a full-screen web view and turns the page's closing link into
 * at most one callback on ObterexLorlaBexHelper. showWindow attaches the view to the current
 * activity, and the constructor records the host of the first URL so that overrideUrlLoading can
 * check every later navigation against it. The answered flag guards answer, so a close click, a
 * back press and the closing link together still produce a single callback. The web view is
 * destroyed once the view is detached.
 */
package com.obterex.sdk.account.Activity;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obterex.sdk.account.ObterexLorlaBexHelper;
import com.obterex.sdk.account.R;
import com.obterex.sdk.utils.ContextUtils;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;

/**
 * Full-screen page of the KG account server for login, auth (bind) and verify. The page ends by
 * opening "/loading?type=login|auth|verify&method=confirm|cancel&..." on its own host; that link
 * is handled here and handed to ObterexLorlaBexHelper.lorlaBexAccountCallback (0 = ok, -1 = cancel).
 */
public class ObteRexWebView extends KGViewGroup {

    private static final String LOG_TAG = "sdk-log-account";

    private final String type;
    /**
     * Host of the initial URL; when that URL has no host it is null and no link is ever
     * intercepted.
     */
    private final String openHost;
    private KGWebView webView;
    private boolean answered = false;

    public static void showWindow(String type, String url) {
        Activity activity = ContextUtils.getCurrentActivity();
        // Without a foreground activity nothing is shown and no callback fires.
        if (activity == null) {
            KGLog.w(LOG_TAG, "[ObteRexWebView|showWindow]==> no current activity");
            return;
        }
        KGTools.showKGView(activity, new ObteRexWebView(activity, type, url));
    }

    private ObteRexWebView(Activity activity, String type, String url) {
        super(activity);
        this.type = type;
        this.openHost = Uri.parse(url).getHost();
        setBackgroundColor(Color.WHITE);

        webView = new KGWebView(activity);
        // -1 by -1 is MATCH_PARENT in both directions, so the page fills the view; the close icon
        // added next sits on top of it at the right edge.
        addView(webView, new RelativeLayout.LayoutParams(-1, -1));

        ImageView closeView = new ImageView(activity);
        int size = UIUtil.dp2px(activity, 30);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeView.setImageResource(R.drawable.fp__account_back_icon);
        addView(closeView, lp);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing by hand reports -1 (cancel) with no link, so every id and token argument
                // passed on is null.
                answer(-1, null);
                closeCurrentWindow();
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This String overload serves older Android versions; both overloads share
                // overrideUrlLoading, and when it returns false, WebViewClient's default behaviour
                // decides.
                return overrideUrlLoading(Uri.parse(url)) || super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return overrideUrlLoading(request.getUrl()) || super.shouldOverrideUrlLoading(view, request);
            }
        });
        webView.loadUrl(url);
    }

    private boolean overrideUrlLoading(Uri uri) {
        KGLog.d(LOG_TAG, "[ObteRexWebView|overrideUrlLoading]==> " + uri);
        // All checks must pass: same host ignoring case, path /loading, and a type equal to this
        // view's type. For example, a login view opened on host h takes
        // h/loading?type=login&method=confirm, but the same link with type=auth loads normally.
        if (openHost == null || !openHost.equalsIgnoreCase(uri.getHost()) || !"/loading".equals(uri.getPath())
                || !type.equals(uri.getQueryParameter("type"))) {
            return false;
        }
        String method = uri.getQueryParameter("method");
        if ("confirm".equals(method)) {
            answer(0, uri);
        } else if ("cancel".equals(method)) {
            answer(-1, uri);
        } else {
            // Any other or missing method value reports code 1.
            answer(1, uri);
        }
        // The window closes even if an answer was already sent, because answer then returns early
        // without a second callback.
        closeCurrentWindow();
        return true;
    }

    private void answer(int code, Uri uri) {
        // Only the first answer counts; later ones from the back key or a second link are dropped.
        if (answered) {
            return;
        }
        answered = true;
        String fpUid = uri == null ? null : uri.getQueryParameter("fpid");
        String kgUid = uri == null ? null : uri.getQueryParameter("uid");
        String token = uri == null ? null : uri.getQueryParameter("token");
        String region = uri == null ? null : uri.getQueryParameter("region");
        String level = uri == null ? null : uri.getQueryParameter("level");
        ObterexLorlaBexHelper.LorlaBexAccountCallback callback = ObterexLorlaBexHelper.getInstance().lorlaBexAccountCallback;
        // Each type passes a different argument list; a type other than login, auth or verify
        // marks the view answered without calling anything.
        if ("login".equals(type)) {
            callback.loginCallback(code, fpUid, kgUid, token, region, level);
        } else if ("auth".equals(type)) {
            callback.authCallback(code, kgUid, token, region, level);
        } else if ("verify".equals(type)) {
            callback.verifyCallback(code, kgUid, token, region, fpUid,
                    uri == null ? null : uri.getQueryParameter("fb_token"));
        }
    }

    @Override
    public void onBackPressed() {
        answer(-1, null);
        super.onBackPressed();
    }

    @Override
    protected void onDetached() {
        // Replaces the field with whatever destroyWebView returns once the view leaves the window.
        webView = KGTools.destroyWebView(this, webView);
    }
}

/*
 * Shows a single tip panel over a root ViewGroup, placed by fractional coordinates and sized in dp
 * from a GameTipBean. showInfo uses only the first bean, inflating the tip layout once and reusing
 * it afterwards; an empty or null list hides the tip. The inner holder positions two guidelines,
 * keeps the panel inside the root's bounds, and fills it with a SmallGameWebView. It reuses a web
 * view from the GameButton cache when the page address matches. Without a GameButton the panel is
 * positioned but gets no web content.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.GamePositionBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.GameSizeBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.GameTipBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GameWebViewInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton.GameButton;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GameTipView {

    private GameTipHolder gameTipHolder;
    /**
     * The holder reads this only when it is first created, so set it before the first showInfo;
     * later changes do not reach an existing holder.
     */
    private GameButton mGameButton;

    public GameButton getGameButton() {
        return mGameButton;
    }

    public void setGameButton(GameButton mGameButton) {
        this.mGameButton = mGameButton;
    }

    private ViewGroup rootView;

    public GameTipView(ViewGroup rootView) {
        this.rootView = rootView;

    }


    public void showInfo(List<GameTipBean> tipBeans) {

        // With no root there is nowhere to put the tip, so nothing happens, not even hiding.
        if (null == rootView) {
            return;
        }
        if (null == tipBeans || tipBeans.size() < 1) {
            if (null != gameTipHolder) {
                gameTipHolder.item.setVisibility(View.GONE);
            }
            return;
        }
        // Only the first tip is shown; the rest of the list is ignored.
        GameTipBean tipBean = tipBeans.get(0);
        addView(tipBean);
    }

    public void clearInfoData() {
        if (null != gameTipHolder) {
            gameTipHolder.item.setVisibility(View.GONE);
        }
    }

    private void addView(GameTipBean gameTipBean) {
        //1、创建view   2、赋值  3、布局位置处理  4、显示
        GameTipHolder tipHolder = gameTipHolder;

        // The tip layout is inflated and added to the root only once; later calls reuse the same
        // holder and view.
        if (null == tipHolder) {
            View tipView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.gss_res_game_tip_layout, null);
            tipHolder = new GameTipHolder(tipView, mGameButton);
            gameTipHolder = tipHolder;
            rootView.addView(tipView);
        }

        // The root's size is read at call time and passed on for the position and clamping math.
        tipHolder.showInfo(gameTipBean, rootView.getWidth(), rootView.getHeight());

        tipHolder.item.setVisibility(View.VISIBLE);
    }

    /**
     * Wraps the inflated tip view: the two guidelines set its position as fractions of the root,
     * and gameInfoWeb is the container that receives the web view.
     */
    private static class GameTipHolder {
        private View item;
        private final Guideline horizontalLayout;
        private final Guideline verticalLayout;
        private final FrameLayout gameInfoWeb;
        private GameButton mGameButton;

        public GameTipHolder(View itemView, GameButton gameButton) {
            this.item = itemView;
            this.mGameButton = gameButton;
            horizontalLayout = itemView.findViewById(R.id.guide_line_horizontal_layout);
            verticalLayout = itemView.findViewById(R.id.guide_line_vertical_layout);
            gameInfoWeb = itemView.findViewById(R.id.web_game_info_tip_layout);
        }

        public void showInfo(GameTipBean gameTipBean, int width, int height) {
            GamePositionBean positionBean = gameTipBean.getPosition();
            GameSizeBean sizeBean = gameTipBean.getSize();
            String url = gameTipBean.getHtmlUrl();
            //位置比例
            float xPosition = positionBean.getX();
            float yPosition = positionBean.getY();

            // height_Ce and width_Ce are the pixel distances from the top and left edges to the
            // requested point, and height_Ch and width_Ch are the distances to the bottom and
            // right edges.
            float height_Ce = height * yPosition;
            float width_Ce = width * xPosition;
            float height_Ch = height - height_Ce;
            float width_Ch = width - width_Ce;

            int height_Info = Utils.dp2px(item.getContext(), sizeBean.getH());
            int width_Info = Utils.dp2px(item.getContext(), sizeBean.getW());

            // When half the panel would not fit between the point and an edge, the fraction is
            // moved so that exactly half fits. With height 1000, y 0.9 and a 400 px panel, 100 px
            // remain below; 200 < 400, so y becomes 1 - 200/1000 = 0.8. With y 0.1 the top check
            // applies instead and y becomes 0.2.
            if ((height_Ch) * 2 < height_Info) {
                yPosition = 1 - (height_Info / 2f) / (float) height;
            } else if (height_Ce * 2 < height_Info) {
                yPosition = (height_Info / 2f) / (float) height;
            }
            // The same clamp is applied across the width, checking the right edge first and then
            // the left.
            if ((width_Ch) * 2 < width_Info) {
                xPosition = 1 - (width_Info / 2f) / (float) width;
            } else if (width_Ce * 2 < width_Info) {
                xPosition = (width_Info / 2f) / (float) width;
            }

            // The cast requires gameInfoWeb to sit directly inside a ConstraintLayout in the tip
            // layout.
            ConstraintLayout.LayoutParams paramsTop = (ConstraintLayout.LayoutParams) gameInfoWeb.getLayoutParams();
            paramsTop.width = width_Info;
            paramsTop.height = height_Info;

            gameInfoWeb.setLayoutParams(paramsTop);

            //调整横向与竖向参考线位置
            horizontalLayout.setGuidelinePercent(yPosition);
            verticalLayout.setGuidelinePercent(xPosition);

            if (mGameButton == null) {
                return;
            }

            String urlName;

            // Cache lookups compare the address without its query string, so "page.html?lang=en"
            // is keyed as "page.html".
            if (url.contains("?")) {
                urlName = url.substring(0, url.indexOf("?"));
            } else {
                urlName = url;
            }
            boolean isNew = true;
            SmallGameWebView webView = null;
            // The first cached view with a matching name wins, and it keeps the page it already
            // loaded rather than reloading with the new query.
            for (SmallGameWebView compatWebView : mGameButton.getCacheWeb()) {
                if (compatWebView != null && urlName.equals(compatWebView.getUrlName())) {
                    isNew = false;
                    webView = compatWebView;
                    break;
                }
            }
            if (isNew) {
                // A new view loads the full address, query included, and is not added to the cache
                // here.
                webView = new SmallGameWebView(item.getContext());
                webView.loadPage(url);
            }
            // The previous web view is cleared before the chosen one is added, so the container
            // holds only one.
            gameInfoWeb.removeAllViews();
            // Each call replaces the view's interface. Only close, close-loading, hide and
            // parameter requests are handled; the other callbacks do nothing.
            webView.setWebViewInfoInterface(new GameWebViewInterface() {
                @Override
                public void showToast(SmallGameWebView compatWebView, String msg) {

                }

                @Override
                public void closeWebView(SmallGameWebView compatWebView, String url, String hideType) {

                    if (null != compatWebView) {
                        // Closing releases the view, hides the tip and removes the view from the
                        // GameButton cache, so a later tip with the same address builds a new
                        // view.
                        compatWebView.release();
                    }
                    if (item != null) {
                        item.setVisibility(View.GONE);
                    }

                    if (null != gameInfoWeb) {
                        gameInfoWeb.removeAllViews();
                    }

                    if (null != mGameButton && null != compatWebView && null != mGameButton.getCacheWeb()) {
                        mGameButton.getCacheWeb().remove(compatWebView);
                    }
                }

                @Override
                public void closeLoading(SmallGameWebView compatWebView, String url) {
                    if (null != compatWebView) {
                        // Hides the view's close control once loading ends.
                        compatWebView.getClose_web().setVisibility(View.GONE);
                    }
                }

                @Override
                public void webHide(SmallGameWebView compatWebView, String url, String dialogName) {
                    // Unlike closeWebView, hiding leaves the view attached and cached.
                    if (item != null) {
                        item.setVisibility(View.GONE);
                    }

                }

                @Override
                public void gameH5(SmallGameWebView compatWebView, String url, String params) {

                }

                @Override
                public JSONObject getParameterJson(SmallGameWebView compatWebView, String url) {
                    return getGameBoxParameterJson();
                }

                @Override
                public void openModuleView(int type, String path) {

                }

                @Override
                public void showDialog(SmallGameWebView compatWebView, String url, String type, String title, String content, String btn_text) {

                }

                @Override
                public void rtm(SmallGameWebView compatWebView, String url, String params) {

                }
            });
            gameInfoWeb.addView(webView);
        }

        /**
         * Gives pages the access token, the language and the SUID; if a put fails, the partly
         * filled object is returned.
         */
        private JSONObject getGameBoxParameterJson() {
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("token", GSSLib.getAccessToken());
                json.put("language", GSSLib.geLanguage());
                json.put("suid", String.valueOf(GSSLib.getsSUid()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }
}

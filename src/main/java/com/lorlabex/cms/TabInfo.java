package com.lorlabex.cms;

/**
 * One tab of the CMS window: its page path, the red dot flag from initCms, and the article and
 * extend values passed by the game when the window opens.
 */
public class TabInfo {
    private String path;
    private String articleId;
    private String extend;
    /**
     * False until set; the red dot flag comes from initCms.
     */
    private boolean hasRedDot;

    /**
     * The path is fixed here; article, extend and the red dot are set later.
     */
    public TabInfo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public boolean isHasRedDot() {
        return hasRedDot;
    }

    public void setHasRedDot(boolean hasRedDot) {
        this.hasRedDot = hasRedDot;
    }
}

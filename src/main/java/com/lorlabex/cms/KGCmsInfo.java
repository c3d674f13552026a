/*
 * Plain record of one CMS entry: its type, red-dot and entrance flags, server domain and path,
 * with a readable toString.
 */
package com.lorlabex.cms;

public class KGCmsInfo {
    public String   type;
    public boolean  hasRedDot;
    public boolean  isShowEntrance;
    public String   serverDomain;
    public String   path;

    @Override
    public String toString() {
        return "KGCmsInfo [type=" + type + ",hasRedDot=" + hasRedDot + ",isShowEntrance=" + isShowEntrance + ",serverDomain=" + serverDomain + ",path=" + path + "]";
    }
}

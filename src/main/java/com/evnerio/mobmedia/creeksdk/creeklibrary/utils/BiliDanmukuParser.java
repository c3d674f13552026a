/*
 * Turns a String data source into danmaku by regex. Each <d p="...">text</d> item takes its time,
 * type, size and colour from its first four comma-separated fields, and gets a fixed 3.8-second
 * duration. A missing or non-String source gives an empty list, and an item with fewer than four
 * fields or a bad number is dropped.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.Duration;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * 弹幕文件解析: reads the XML barrage format, one item per {@code <d p="time,type,size,color,...">text</d>}
 * (time in seconds, colour as a decimal RGB).
 */
public class BiliDanmukuParser extends BaseDanmakuParser {
    /**
     * Item text may not contain '<', so an item with markup inside its text is not matched at all.
     */
    private static final Pattern ITEM = Pattern.compile("<d p=\"([^\"]*)\">([^<]*)</d>");

    @Override
    protected Danmakus parse() {
        Danmakus result = new Danmakus();
        Object data = mDataSource == null ? null : mDataSource.data();
        if (!(data instanceof String)) {
            return result;
        }
        Matcher m = ITEM.matcher((String) data);
        while (m.find()) {
            String[] p = m.group(1).split(",");
            if (p.length < 4) {
                continue;
            }
            try {
                BaseDanmaku item = new BaseDanmaku(Integer.parseInt(p[1]));
                // Converts seconds to milliseconds, so "12.5" becomes 12500.
                item.setTime((long) (Float.parseFloat(p[0]) * 1000));
                item.textSize = Float.parseFloat(p[2]);
                // The decimal RGB value gets a full alpha byte; for example, 16777215 becomes
                // 0xFFFFFFFF, which is opaque white.
                item.textColor = (int) (0xFF000000L | Long.parseLong(p[3]));
                item.text = m.group(2);
                item.duration = new Duration(3800);
                result.addItem(item);
            } catch (NumberFormatException ignored) {
                // a malformed item is skipped
            }
        }
        return result;
    }
}

package com.lorlabex.privacy.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * TextView that breaks plain text at any character once a line is full, instead of only between
 * words, so long runs without spaces fill the width evenly.
 */
public class AutoSplitTextView extends TextView {

    /**
     * True while the re-broken text is being set, so a measure pass started from inside setText
     * returns at once.
     */
    private boolean splitting;

    public AutoSplitTextView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        CharSequence text = getText();
        // Styled text keeps its own layout; only plain strings are re-broken.
        if (splitting || width <= 0 || TextUtils.isEmpty(text) || !(text instanceof String)) {
            return;
        }
        String split = split((String) text, getPaint(), width);
        // Measures again only when the line breaks changed; otherwise the first pass stands.
        if (!split.equals(text)) {
            splitting = true;
            setText(split);
            splitting = false;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private static String split(String text, Paint paint, float width) {
        StringBuilder sb = new StringBuilder();
        // Carriage returns are removed first. The limit of -1 keeps trailing empty lines, so "a\n"
        // gives ["a", ""] and the final newline survives.
        String[] lines = text.replaceAll("\r", "").split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            float lineWidth = 0;
            for (int c = 0; c < line.length(); c++) {
                char ch = line.charAt(c);
                float chWidth = paint.measureText(String.valueOf(ch));
                // The lineWidth > 0 check keeps at least one character on each line, even a
                // character wider than the whole width.
                if (lineWidth + chWidth > width && lineWidth > 0) {
                    sb.append('\n');
                    lineWidth = 0;
                }
                sb.append(ch);
                lineWidth += chWidth;
            }
            if (i < lines.length - 1) {
                sb.append('\n');
            }
        }
        return sb.toString();
    }
}

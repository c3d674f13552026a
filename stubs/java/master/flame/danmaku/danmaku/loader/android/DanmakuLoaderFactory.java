// Stand-in for DanmakuFlameMaster (not served by any registry): a plain barrage renderer with the members our code calls.
package master.flame.danmaku.danmaku.loader.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmakuLoaderFactory {
    public static final String TAG_BILI = "bili";

    /** Loads the whole stream as text; the parser reads the text. */
    public static ILoader create(String tag) {
        // Only the bili tag gives a loader here, while the library also serves an acfun tag.
        if (!TAG_BILI.equalsIgnoreCase(tag)) {
            return null;
        }
        return new ILoader() {
            private String text;

            @Override
            public IDataSource<?> getDataSource() {
                final String t = text;
                return new IDataSource<String>() {
                    @Override
                    public String data() {
                        return t;
                    }
                };
            }

            @Override
            public void load(InputStream in) throws IllegalDataException {
                // Reads the whole stream into text at once; the library's bili loader instead
                // keeps the stream as its data source.
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    text = new String(out.toByteArray(), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    throw new IllegalDataException(e);
                }
            }
        };
    }
}

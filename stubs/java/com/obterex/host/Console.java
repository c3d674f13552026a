// Stand-in for the engine's scripts: one line makes one call the way the game's scripts make it through the
// engine's Java bridge: a static method by class and name (`com.x.Y.method arg ...`), or a method on what a
// static getter returns (`com.x.Y.getInstance().method arg ...`), or on a new object (`new com.x.Y().method
// arg ...`), with string, number, boolean or JSON arguments; an interface parameter gets a proxy that prints
// each call it receives, as the engine's proxies do. Beside calls: `click VIEW`, `tap X Y`, `swipe X1 Y1 X2 Y2`,
// `type VIEW TEXT`, `back`, `tree`, `shot FILE.png`, `open URI`, `link URL`, and the system's and other apps'
// answers: `allow`, `deny`, `result`. `${backend}` in a line is the stand-in backend's base URL. The host
// (HostConsole) does the system's part between lines and keeps the activities it opened in `opened`.
package com.obterex.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class Console {

    private final Activity activity;
    private final PrintStream out;
    /** Activities of this app the host opened for the SDK, the last on top: {activity, caller, controller, start}. */
    final List<Object[]> opened = new ArrayList<>();
    /** Lets one frame's time pass on the device (the host sets it): `shot` runs animations with it. */
    Runnable frame = () -> { };
    /** Requests this app made of the system or of other apps, not answered yet: {caller, start}. */
    final List<Object[]> asked = new ArrayList<>();
    /** Answers the last request asked (the host sets it): `allow`/`deny` a permission, `result CODE [URI]`. */
    java.util.function.Consumer<List<String>> answer = words -> { };

    public Console(Activity activity, PrintStream out) {
        this.activity = activity;
        this.out = out;
    }

    /** Runs one line; what it prints goes to the console's stream. */
    public void exec(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return;
        try {
            List<String> words = split(line.replace("${backend}", StubBackend.baseUrl()));
            String head = words.get(0);
            List<String> args = words.subList(1, words.size());
            switch (head) {
                case "click":
                    tap(find(args.get(0)));
                    break;
                case "tap":
                case "swipe":
                    float[] p = new float[4];
                    for (int i = 0; i < 4; i++) p[i] = Float.parseFloat(args.get(head.equals("tap") ? i % 2 : i));
                    touch(p[0], p[1], p[2], p[3]);
                    break;
                case "type":
                    ((TextView) find(args.get(0))).setText(args.size() > 1 ? args.get(1) : "");
                    break;
                case "back":
                    back();
                    break;
                case "tree":
                    for (View root : roots()) tree(root, "", frame(root));
                    break;
                case "shot":
                    shot(args.get(0));
                    break;
                case "open":
                    // a link from outside the app: the system starts what the manifest's filters resolve it to
                    activity.getApplicationContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(args.get(0)))
                            .addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                case "link":
                    link(args.get(0));
                    break;
                case "allow":
                case "deny":
                case "result":
                    answer.accept(words);
                    break;
                case "new":
                    call("new " + args.get(0), args.subList(1, args.size()));
                    break;
                default:
                    call(head, args);
            }
        } catch (InvocationTargetException e) {
            out.println("error: " + e.getCause());
        } catch (Exception e) {
            out.println("error: " + e);
        }
        out.flush();
    }

    /**
     * A shown view as `tree` lists it: by id name, by the number of a generated id, or by its text; the last
     * one shown (windows higher in the stack lie on top), or with `#N` the N-th in tree order.
     */
    private View find(String what) {
        int nth = 0;
        int hash = what.lastIndexOf('#');
        if (hash > 0 && what.substring(hash + 1).matches("\\d+")) {
            nth = Integer.parseInt(what.substring(hash + 1));
            what = what.substring(0, hash);
        }
        int id = activity.getResources().getIdentifier(what, "id", activity.getPackageName());
        if (id == 0 && what.matches("\\d+")) id = Integer.parseInt(what);
        List<View> found = new ArrayList<>();
        for (View root : roots()) findShown(root, id, what, found);
        if (found.isEmpty() || nth > found.size()) throw new IllegalArgumentException("no view shown as " + what + (nth > 0 ? " #" + nth : ""));
        return found.get(nth > 0 ? nth - 1 : found.size() - 1);
    }

    /** A finger's tap at the view's centre, given to its window as a touch is. */
    private void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        touch(view.getRootView(), x, y, x, y);
    }

    /**
     * A finger on the screen from (x1, y1) to (x2, y2), given to the window on top there: the last shown one
     * whose frame holds the point, or that is modal (takes every touch, as a dialog does).
     */
    private void touch(float x1, float y1, float x2, float y2) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            int flags = ((WindowManager.LayoutParams) root.getLayoutParams()).flags;
            Rect frame = frame(root);
            if (!root.isShown() || (flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0
                    || !frame.contains((int) x1, (int) y1) && (flags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) != 0) continue;
            touch(root, x1 - frame.left, y1 - frame.top, x2 - frame.left, y2 - frame.top);
            return;
        }
    }

    /** Down, a move each frame (300 ms of them, device time going on) when the finger moves, and up; in the window's place. */
    private void touch(View root, float x1, float y1, float x2, float y2) {
        int moves = x1 == x2 && y1 == y2 ? 0 : 15;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= moves; i++) {
            frame.run();
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / moves, y1 + (y2 - y1) * i / moves, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, moves == 0 ? down + 50 : SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** Where a window lies on the screen: placed by its gravity and offset, as the window manager places it. */
    private Rect frame(View root) {
        View base = activity.getWindow().getDecorView();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
        Rect frame = new Rect();
        // This leaves out the window's horizontalMargin and verticalMargin and the system bars'
        // insets, which the window manager also places by. The space here is the activity's decor
        // view, not the display.
        Gravity.apply(params.gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, base.getWidth(), base.getHeight()), params.x, params.y, frame);
        return frame;
    }

    /**
     * A tap on a link in the page of the top web view shown: the web view asks its client first
     * (shouldOverrideUrlLoading), as it does for a link, then loads the page the client leaves to it.
     */
    private void link(String url) {
        List<View> found = new ArrayList<>();
        for (View root : roots()) findWebViews(root, found);
        if (found.isEmpty()) throw new IllegalArgumentException("no web view shown");
        WebView web = (WebView) found.get(found.size() - 1);
        WebViewClient client = web.getWebViewClient();
        // Only the String form of shouldOverrideUrlLoading is called here. A real link tap reaches
        // the WebResourceRequest form first, so a client that overrides only that form is passed
        // by and the page loads.
        if (client == null || !client.shouldOverrideUrlLoading(web, url)) web.loadUrl(url);
    }

    private static void findWebViews(View view, List<View> found) {
        if (!view.isShown()) return;
        if (view instanceof WebView) found.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            findWebViews(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** The device's back key, given to the focused window (the top one that takes focus). */
    private void back() {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            if (!root.isShown() || (((WindowManager.LayoutParams) root.getLayoutParams()).flags
                    & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0) continue;
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            if (root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))) return;
            break;
        }
        top().onBackPressed();
    }

    /** The activity on top: the last one opened that is still open, else the host's. */
    Activity top() {
        return opened.isEmpty() ? activity : (Activity) opened.get(opened.size() - 1)[0];
    }

    /** The root views of every window shown (the activity's, then dialogs and pop-ups above it). */
    @SuppressWarnings("unchecked")
    List<View> roots() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            java.lang.reflect.Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> roots = new ArrayList<>((List<View>) views.get(instance));
            // stacked as on a device: an activity's own window lies below the dialogs it showed before it was added
            for (int i = 0; i < roots.size(); i++) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) roots.get(i).getLayoutParams();
                if (params.type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION) continue;
                for (int j = 0; j < i; j++) {
                    if (((WindowManager.LayoutParams) roots.get(j).getLayoutParams()).token == params.token) {
                        roots.add(j, roots.remove(i));
                        break;
                    }
                }
            }
            return roots;
        } catch (ReflectiveOperationException e) {
            return java.util.Collections.singletonList(activity.getWindow().getDecorView());
        }
    }

    /** The shown views with that id (or, with none, that text) under view, in tree order. */
    private static void findShown(View view, int id, String text, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (id != 0 ? view.getId() == id
                : view instanceof TextView && text.equals(((TextView) view).getText().toString())) found.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) findShown(group.getChildAt(i), id, text, found);
        }
    }

    /** A view and those under it, each with where it lies on the screen ([left,top][right,bottom]) if shown. */
    private void tree(View view, String indent, Rect window) {
        StringBuilder sb = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            String name = String.valueOf(view.getId()); // a generated id (no resource package): its number
            try {
                if (view.getId() >>> 24 != 0) name = activity.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                // no resource of that id: its number
            }
            sb.append(" #").append(name);
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (!view.isShown()) {
            sb.append(" (hidden)");
        } else {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            int x = window.left + at[0], y = window.top + at[1];
            sb.append(" [").append(x).append(',').append(y).append("][").append(x + view.getWidth()).append(',').append(y + view.getHeight()).append(']');
        }
        out.println(sb);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) tree(group.getChildAt(i), indent + "  ", window);
        }
    }

    /** Every shown window, in order, drawn after the animations its drawing starts have run. */
    private void shot(String file) throws Exception {
        // Only this app's windows are drawn, over black and sized to the activity's decor view. A
        // device's screenshot also holds the system bars.
        View base = activity.getWindow().getDecorView();
        int w = Math.max(base.getWidth(), 1);
        int h = Math.max(base.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int round = 0; round < 4; round++) {
            for (int i = 0; round > 0 && i < 25; i++) frame.run(); // half a second of frames
            bitmap.eraseColor(Color.BLACK);
            Canvas canvas = new Canvas(bitmap);
            for (View root : roots()) {
                if (!root.isShown() || !root.isAttachedToWindow()) continue;
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
                if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
                }
                Rect frame = frame(root);
                canvas.save();
                canvas.translate(frame.left, frame.top);
                draw(root, canvas);
                canvas.restore();
            }
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        out.println("shot " + file + " " + w + "x" + h);
    }

    /**
     * Draws a window as its view root draws a frame: at the frame's time (the root's drawing time), which
     * view animations, layout animations and disappearing children run by.
     */
    static void draw(View root, Canvas canvas) {
        try {
            java.lang.reflect.Field info = View.class.getDeclaredField("mAttachInfo");
            info.setAccessible(true);
            Object attachInfo = info.get(root);
            java.lang.reflect.Field time = attachInfo.getClass().getDeclaredField("mDrawingTime");
            time.setAccessible(true);
            time.setLong(attachInfo, SystemClock.uptimeMillis());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        root.draw(canvas);
    }

    private void call(String target, List<String> args) throws Exception {
        Object receiver = null;
        String path = target;
        int getter = target.indexOf("().");
        if (getter > 0) {
            String getterPath = target.substring(0, getter);
            int dot = getterPath.lastIndexOf('.');
            // `new com.x.Y()`: a new object each line, as the engine's `new AndroidJavaObject(className)`
            receiver = getterPath.startsWith("new ") ? Class.forName(getterPath.substring(4)).getConstructor().newInstance()
                    : Class.forName(getterPath.substring(0, dot)).getMethod(getterPath.substring(dot + 1)).invoke(null);
            path = receiver.getClass().getName() + "." + target.substring(getter + 3);
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0) throw new IllegalArgumentException("not a command or Class.method: " + target);
        String name = path.substring(dot + 1);
        Class<?> cls = receiver != null ? receiver.getClass() : Class.forName(path.substring(0, dot));
        List<String> tried = new ArrayList<>();
        // The first public method whose parameters the words convert to wins, and getMethods gives
        // no set order, so `5` may reach an int or a String overload. The engine's bridge instead
        // looks a method up by the signature its arguments' types give.
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.size()) continue;
            if (receiver == null && !Modifier.isStatic(m.getModifiers())) continue;
            Object[] values;
            try {
                values = convert(m.getParameterTypes(), args);
            } catch (IllegalArgumentException e) {
                tried.add(e.getMessage());
                continue;
            }
            Object result = m.invoke(receiver, values);
            if (m.getReturnType() != void.class) out.println("=> " + result);
            return;
        }
        throw new NoSuchMethodException(cls.getName() + "." + name + " with " + args.size() + " argument(s)"
                + (tried.isEmpty() ? "" : " " + tried));
    }

    private Object[] convert(Class<?>[] types, List<String> args) {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) values[i] = convert(types[i], args.get(i));
        return values;
    }

    private Object convert(Class<?> type, String arg) {
        try {
            if (arg.equals("null") && !type.isPrimitive()) return null;
            if (type == String.class || type == Object.class || type == CharSequence.class) return arg;
            if (type == int.class || type == Integer.class) return Integer.parseInt(arg);
            if (type == long.class || type == Long.class) return Long.parseLong(arg);
            if (type == float.class || type == Float.class) return Float.parseFloat(arg);
            if (type == double.class || type == Double.class) return Double.parseDouble(arg);
            if (type == boolean.class || type == Boolean.class) {
                if (!arg.equals("true") && !arg.equals("false")) throw new IllegalArgumentException(arg);
                return Boolean.parseBoolean(arg);
            }
            if (type == JSONObject.class) return new JSONObject(arg);
            if (type == JSONArray.class) return new JSONArray(arg);
            if (type == Bundle.class) return bundle(new JSONObject(arg));
            if (type.isEnum()) return enumValue(type, arg);
            if (type.isAssignableFrom(activity.getClass())) return activity;
            if (type.isArray() && type.getComponentType() == String.class) {
                JSONArray array = new JSONArray(arg);
                Object values = Array.newInstance(String.class, array.length());
                for (int i = 0; i < array.length(); i++) Array.set(values, i, array.getString(i));
                return values;
            }
            if (type.isInterface()) return printingProxy(type, arg);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException(type.getSimpleName() + " from '" + arg + "': " + e.getMessage());
        }
        throw new IllegalArgumentException("no " + type.getSimpleName() + " from '" + arg + "'");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> type, String arg) {
        return Enum.valueOf((Class<Enum>) type, arg);
    }

    private static Bundle bundle(JSONObject json) {
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value instanceof Integer) bundle.putInt(key, (Integer) value);
            else if (value instanceof Boolean) bundle.putBoolean(key, (Boolean) value);
            else bundle.putString(key, String.valueOf(value));
        }
        return bundle;
    }

    /** The engine's proxy for an interface: prints each call it receives, under the name given. */
    private Object printingProxy(Class<?> type, String label) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, a) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "equals":
                        return proxy == a[0];
                    default:
                        return label + "@" + type.getSimpleName();
                }
            }
            out.println("[" + label + "] " + method.getName() + (a == null ? "()" : Arrays.deepToString(a)));
            out.flush();
            Class<?> r = method.getReturnType();
            // Every call gets a fixed answer (false, zero or null), whatever a script's own proxy
            // would return.
            if (r == boolean.class) return false;
            if (r.isPrimitive() && r != void.class) return 0;
            return null;
        });
    }

    /** Words split on spaces; '...' or "..." keep spaces; a JSON value {...} or [...] is one word. */
    static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (c == ' ') {
                i++;
                continue;
            }
            int end;
            if (c == '\'' || c == '"') {
                end = line.indexOf(c, i + 1);
                if (end < 0) end = line.length();
                words.add(line.substring(i + 1, end));
                i = end + 1;
                continue;
            }
            if (c == '{' || c == '[') {
                end = closing(line, i);
            } else {
                end = line.indexOf(' ', i);
                if (end < 0) end = line.length();
            }
            words.add(line.substring(i, end));
            i = end;
        }
        return words;
    }

    private static int closing(String line, int start) {
        int depth = 0;
        boolean quoted = false;
        for (int i = start; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"' && line.charAt(i - 1) != '\\') quoted = !quoted;
            if (quoted) continue;
            if (c == '{' || c == '[') depth++;
            if ((c == '}' || c == ']') && --depth == 0) return i + 1;
        }
        return line.length();
    }
}

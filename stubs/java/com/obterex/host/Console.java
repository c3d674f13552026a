// Stand-in for the engine's scripts: one line makes one call the way the game's scripts make it through the
// engine's Java bridge: a static method by class and name (`com.x.Y.method arg ...`), or a method on what a
// static getter returns (`com.x.Y.getInstance().method arg ...`), with string, number, boolean or JSON
// arguments; an interface parameter gets a proxy that prints each call it receives, as the engine's proxies
// do. Beside calls: `click ID`, `type ID TEXT`, `back`, `tree`, `shot FILE.png`. `${backend}` in a line is
// the stand-in backend's base URL.
package com.obterex.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
                    find(args.get(0)).performClick();
                    break;
                case "type":
                    ((TextView) find(args.get(0))).setText(args.size() > 1 ? args.get(1) : "");
                    break;
                case "back":
                    activity.onBackPressed();
                    break;
                case "tree":
                    for (View root : roots()) tree(root, "");
                    break;
                case "shot":
                    shot(args.get(0));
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

    private View find(String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = null;
        for (View root : roots()) {
            View found = id == 0 ? null : findShown(root, id);
            if (found != null) view = found;
        }
        if (view == null) throw new IllegalArgumentException("no view shown with id " + idName);
        return view;
    }

    /** The root views of every window shown (the activity's, then dialogs and pop-ups above it). */
    @SuppressWarnings("unchecked")
    private List<View> roots() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            java.lang.reflect.Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(instance));
        } catch (ReflectiveOperationException e) {
            return java.util.Collections.singletonList(activity.getWindow().getDecorView());
        }
    }

    /** The last shown view with that id: windows added later lie on top. */
    private static View findShown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) return null;
        View found = view.getId() == id ? view : null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = findShown(group.getChildAt(i), id);
                if (child != null) found = child;
            }
        }
        return found;
    }

    private void tree(View view, String indent) {
        StringBuilder sb = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                sb.append(" #").append(activity.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                sb.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (!view.isShown()) sb.append(" (hidden)");
        out.println(sb);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) tree(group.getChildAt(i), indent + "  ");
        }
    }

    private void shot(String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1);
        int h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // dialogs and pop-ups above it, each where its gravity and offsets put it
        for (View window : roots()) {
            if (window == root || !(window.getLayoutParams() instanceof WindowManager.LayoutParams)) continue;
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
            Rect at = new Rect();
            Gravity.apply(lp.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, w, h), lp.x, lp.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            window.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        out.println("shot " + file + " " + w + "x" + h);
    }

    private void call(String target, List<String> args) throws Exception {
        Object receiver = null;
        String path = target;
        int getter = target.indexOf("().");
        if (getter > 0) {
            String getterPath = target.substring(0, getter);
            int dot = getterPath.lastIndexOf('.');
            Class<?> cls = Class.forName(getterPath.substring(0, dot));
            receiver = cls.getMethod(getterPath.substring(dot + 1)).invoke(null);
            path = receiver.getClass().getName() + "." + target.substring(getter + 3);
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0) throw new IllegalArgumentException("not a command or Class.method: " + target);
        String name = path.substring(dot + 1);
        Class<?> cls = receiver != null ? receiver.getClass() : Class.forName(path.substring(0, dot));
        List<String> tried = new ArrayList<>();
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

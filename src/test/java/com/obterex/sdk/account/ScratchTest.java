package com.obterex.sdk.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obterex.host.HostSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    private static final String ACCOUNT = "com.obterex.sdk.account.ObterexAccount.getInstance()";

    static List<View> all(Class<?> type) throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> out = new ArrayList<>();
        for (Object root : (List<?>) views.get(instance)) collect((View) root, type, out);
        return out;
    }

    static void collect(View v, Class<?> type, List<View> out) {
        if (!v.isShown()) return;
        if (type.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
    }

    static View text(String t) throws Exception {
        View found = null;
        for (View v : all(TextView.class)) if (((TextView) v).getText().toString().equals(t)) found = v;
        if (found == null) throw new AssertionError("no " + t);
        return found;
    }

    static void clickText(String t) throws Exception {
        View v = text(t);
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        HostSupport.settle(500);
    }

    static String code(String out) {
        Matcher m = Pattern.compile("verification code for \\S+: (\\d+)").matcher(out);
        String c = null;
        while (m.find()) c = m.group(1);
        return c;
    }

    @Test
    public void explore() throws Exception {
        HostSupport.start();
        ObterexAccount.getInstance().getSession().cleanSession();
        HostSupport.run(ACCOUNT + ".setDelegate d");
        HostSupport.run(ACCOUNT + ".openSession");
        HostSupport.waitFor("[d] onOpenSession[false]", 5000);
        HostSupport.run(ACCOUNT + ".login Express");
        HostSupport.waitFor("[d] onLoginSuccess", 5000);
        HostSupport.run(ACCOUNT + ".bind LorlaBex");
        HostSupport.settle(1000);
        ((EditText) all(EditText.class).get(0)).setText("kg@example.com");
        HostSupport.mark();
        clickText("Get code");
        HostSupport.settle(1500);
        String c = code(HostSupport.since());
        System.err.println("=== CODE " + c + "\n" + HostSupport.run("tree"));
        List<View> edits = all(EditText.class);
        System.err.println("=== EDITS " + edits.size());
        ((EditText) edits.get(edits.size() - 1)).setText(c);
        HostSupport.settle(2000);
        System.err.println("=== AFTER CODE\n" + HostSupport.since() + HostSupport.run("tree"));
    }
}

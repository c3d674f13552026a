/*
 * Static helpers for an activity: setFuLLScreen hides the system bars and lets the window reach
 * into the display cutout, getParameters turns an RSA-encrypted "json" query parameter of a Uri
 * into a JSONObject, and startMain launches the app's own launcher activity. getParameters relies
 * on decryptByPrivate and the key constant at the end of the class. Its only state is the last
 * accepted token, kept in SharedPreferences under the log tag's name. The other RSA and key store
 * helpers stand alone and take Base64 key text or a key store file path.
 */
package com.obterex.sdk.crash.test;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.json.JSONObject;

public class Util {
    /**
     * Used both as the log tag and as the SharedPreferences file name, so changing it also forgets
     * the stored token.
     */
    private static final String TAG = "sdk-log-crash";

    /**
     * Every step runs inside one try whose exceptions are swallowed, so a failure leaves the
     * window partly configured and reports nothing.
     */
    static void setFuLLScreen(final Activity activity){
        try{
            final Window window = activity.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();

            // From API 28 the short-edges cutout mode lets content extend into a notch on the
            // short screen edges; the attributes must be set back for the change to apply.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                 layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(layoutParams);
            }

            try {
                // If the androidx class cannot be loaded, the exception is caught here and only
                // the legacy visibility flags below are applied.
                Class.forName("androidx.core.view.WindowCompat");
                Method method1 = WindowCompat.class.getMethod("setDecorFitsSystemWindows", Window.class,boolean.class );
                Method method2 = WindowCompat.class.getMethod("getInsetsController",Window.class,View.class);
                if (method1 != null && method2 != null) {
                    WindowCompat.setDecorFitsSystemWindows(window, false);
                    final WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(window, activity.findViewById(android.R.id.content));
                    windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
                }
            } catch (Exception ignore) {}
            final View decorView = window.getDecorView();
            int uiOptions = decorView.getSystemUiVisibility();
            // Above HONEYCOMB and below API 19 the flags are replaced by a fixed value; from API
            // 19 extra bits are ORed into the current ones, and at or below HONEYCOMB the current
            // value is kept unchanged.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < 19) {
                uiOptions = 8;
            } else if (Build.VERSION.SDK_INT >= 19) {
                uiOptions |= 0x1306;
            }
            // The anonymous listener can only capture an effectively final variable, hence this
            // copy.
            final int uiOptions1 = uiOptions;
            // Whenever the system changes the visibility (for example by showing bars after a
            // touch), the same flags are reapplied, which keeps the bars hidden.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    decorView.setSystemUiVisibility(uiOptions1);
                }
            });
            decorView.setSystemUiVisibility(uiOptions);
        }catch (Exception e){
        }
    }

    /**
     * Returns an empty object when uri or application is null, when decryption or parsing fails,
     * when the token is missing, or when it repeats the stored one; otherwise it returns the
     * parsed parameters.
     */
    static  JSONObject getParameters(Uri uri,Application application){
        JSONObject parameters = new JSONObject();
        if(uri != null && application != null){
            String json = uri.getQueryParameter("json");
            if(!TextUtils.isEmpty(json)){
                try {
                    // The whole query value must be Base64 text of one RSA block encrypted for
                    // this class's key; any failure returns the empty object before the token is
                    // read or stored.
                    json = decryptByPrivate(
                            json,
                            privateKey
                    );
                    parameters = new JSONObject(json);
                }catch (Exception ignore){
                    return parameters;
                }
            }
            // With no "json" parameter the object is still empty here, so this branch logs "token
            // is empty".
            String token = parameters.optString("token");
            if(TextUtils.isEmpty(token)){
                parameters = new JSONObject();
                Log.e(TAG,"token is empty");
            }else{
                SharedPreferences sharedPreferences = application.getSharedPreferences(TAG, Context.MODE_PRIVATE);
                String oldToken = sharedPreferences.getString("token","");
                // Only the most recently accepted token is remembered: for tokens A, B, A in turn,
                // all three are accepted, because by the third call the stored value is B.
                if(oldToken.equals(token)){
                    parameters = new JSONObject();
                    Log.e(TAG,"token is repeat");
                }else{
                    // apply() writes asynchronously, so an immediate repeat in the same process
                    // still sees the new value through the in-memory preferences.
                    sharedPreferences.edit().putString("token",token).apply();
                }
            }
        }
        return parameters;
    }

    /**
     * Loads a JKS-format store from a file path; the password must be non-null because it is
     * converted to a char array.
     */
    private static KeyStore getKeyStore(String keyStorePath, String password) throws Exception {
        FileInputStream is = new FileInputStream(keyStorePath);
        KeyStore ks = KeyStore.getInstance("JKS");
        ks.load(is, password.toCharArray());
        is.close();
        return ks;
    }

    /**
     * The cast assumes the alias names a private key entry; the store password and the key
     * password are passed separately.
     */
    private static PrivateKey getPrivateKey(String keyStorePath, String alias, String password, String keypass) throws Exception {
        KeyStore ks = getKeyStore(keyStorePath, password);
        return (PrivateKey) ks.getKey(alias, keypass.toCharArray());
    }

    /**
     * Reads the public key from the certificate stored under the alias.
     */
    private static PublicKey getPublicKey(String keyStorePath, String alias, String password) throws Exception {
        KeyStore ks = getKeyStore(keyStorePath, password);
        Certificate cert = ks.getCertificate(alias);
        return cert.getPublicKey();
    }

    /**
     * Takes Base64 ciphertext and a Base64 PKCS#8 RSA private key; the plaintext bytes are turned
     * into a String with the platform default charset.
     */
    public static String decryptByPrivate(String encryption, String privateKey) throws Exception {
        byte[] content = encryption.getBytes("UTF-8");
        // The whole decoded input goes to a single doFinal, so it must be exactly one RSA block,
        // the size of the key modulus.
        content = Base64.decode(content, Base64.NO_WRAP);
        byte[] keyBytes = Base64.decode(privateKey.getBytes(), Base64.NO_WRAP);
        PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPrivateKey key = (RSAPrivateKey) keyFactory.generatePrivate(pkcs8EncodedKeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(content));
    }

    /**
     * Encodes the text as UTF-8, encrypts it with a Base64 X.509 RSA public key, and returns
     * Base64 without line breaks, the input form decryptByPrivate expects.
     */
    public static String encryptBuPublic(String content, String key) throws Exception {
        byte[] publicKey = Base64.decode(key.getBytes(), Base64.NO_WRAP);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPublicKey rsaPublicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);
        byte[] output = cipher.doFinal(content.getBytes("UTF-8"));
        return new String(Base64.encode(output, Base64.NO_WRAP));
    }

    /**
     * The same flow as decryptByPrivate, but the key is Base64 X.509 public key text.
     */
    public static String decryptByPublic(String encryption, String publicKey) throws Exception {
        byte[] content = encryption.getBytes("UTF-8");
        content = Base64.decode(content, Base64.NO_WRAP);
        byte[] keyBytes = Base64.decode(publicKey.getBytes(), Base64.NO_WRAP);
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPublicKey key = (RSAPublicKey) keyFactory.generatePublic(x509EncodedKeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(content));
    }

    /**
     * Output is Base64 without line breaks, the input form decryptByPublic takes.
     */
    public static String encryptByPrivate(String content, String key) throws Exception {
        byte[] privateKey = Base64.decode(key.getBytes(), Base64.NO_WRAP);

        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(privateKey);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPrivateKey rsaPublicKey = (RSAPrivateKey) keyFactory.generatePrivate(pkcs8KeySpec);
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey );
        byte[] output = cipher.doFinal(content.getBytes("UTF-8"));
        output = Base64.encode(output, Base64.NO_WRAP);
        return new String(output);
    }

    /**
     * A null activity is ignored without logging.
     */
    public static void startMain(Activity activity){
        if(activity == null){
            return;
        }
        Log.e(TAG,"openApp start");
        // Builds the launch intent from the activity's own package name, so it opens this app's
        // launcher entry.
        activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()));
        Log.e(TAG,"openApp success");
    }

    /**
     * Base64 text that getParameters passes to decryptByPrivate, where it is decoded as a PKCS#8
     * RSA key.
     */
    private static final String privateKey = "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQDwVxIWXthHDjcZ/bmmt1t0jJOdtMs4EXHOq2RPlVIgzhzckQKa1gAgJQVu5zdz31nZSfCNeP9IxS1/v/nand/XwDCxTI+N2jeoD7SQodzCiI+gCTQLD/LVSiMimPClsT31Ync5axkD7xn/fbgFLcXFsP1XQjch1WGm/bc17EP9zVzLfFdtIy0Sz35KF5EAwpP6MfmbmUHBgicOe7RLL/4kwGZbig9bFrU8OIK4eFgleF5lfO3JG3RM6WEmgE5ClfRwtW7NHkdpfP+yS7WiMAsd2clCH28zZoRXK4oY56pT/sDZ+nfjMhdbpU5Evi6a5bXYihGakAnneyp02vcx/ngyWzYPEKEJxhCIE3vf3Eja5AjjkHL8cx4tT03fEa2nK3UU/mEsWBzYd/CJ+lUHgU9muGaNcMSOYqBNWLoTBjBEuAyIlE0ff+c+gLW3dQX9cCW7k3ORuuZ88wBdY3479LZMfcUeTBmH+YB8VJ7rTbgOHfXd7ZS74l8F5K427UuF2ZOKNCy6r6qf+d+0gtuTN8DiF2162PBotHBs1NbSPbdiIVoFOwy81nor8azgDbj3Vugs6LwdT/uBdfl0yIM3X12IP3tusBXWalaZDC0zlG5W+2LXy54VCFblYHkB3fBzOlCEjrAUSUeE2XFLg+H0SgYhTrcri7XMOJef4XExNxOB0ZwSQ+W5FUduVBBNzYA3Wt95CKq+Uwo/WbvpAvSEuSR2yyreSEd6Bwf/6IBLND9TxXpCytYkniedGFpho2jP94pUX6FuQsWGkt0InaspPT6I/sLjyGW6PMN5tejA3bod4RLIeHOslW/mMc8PLeYRsVrK3isRcCpwAevxusR9vJurAEGrzhexz0IofQECvMCQrTO21tdi8d0dQb6P1HENF7B7AQS4sZOl54O3PeUNT4FAR1oktTmwguka4kDY6UnvWVwcyfRJRE0NrQfR7qz6oeHWtEYLMZW4ZStXrXh/0ujUBdI0SLI5rhFc7wzQDxDuYxUfRAl05zReP2rTQyTdnKMy59Wc6NsHM3vwHjzc535CYmMPuTXUpX3KATDYHugPhAsglAkigecBznsrdPlPAaI+mlCwYTDPdv04N1DlJPYMhPdcqQFf2HEAB1IRYugtf2vmC0lpHWI8bx1QfW8Lj40JkiK1D0pybcoVYpzWsW6ipEl2HdooBLqCKwNccYYqo/sfQO7Js2yqYwDkcgRc6+ioKmTALtZNXEFh/N5CYDWRZhcZ+zLuw72PRdioWo8csptYzWVZmYr8FIKvrJC2Xi7KWStIaKN2nEqdHgx08E+isXZp3kktYtquhU9PFhOiqWRvmtRQigjWSojpW7qZ7sCpkUTLiJVOdRI4xZj3rj7jbR32WLF/XjUaQE85ZsaASKk5Z3TNZRnKUbXFJPz+cHOI5f0Pv+J/4IL5jj33YqcV+wXjXYkjKoIwt5Ht++9JDrJouht38OU/nnif3oq7UiifjuLxvYmjNplDRNPOAkADK7FH5RVFuFtiOHTz+od5f9bmeKmKV1I4UJ+BjPcI7hszuPXc2oDows3oO+omcmCaS2xyu3QEaLbvwQcp";
}

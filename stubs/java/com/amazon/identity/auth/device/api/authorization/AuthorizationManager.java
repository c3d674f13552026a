// Stand-in for Login with Amazon (com.amazon.identity.auth.device), which no registry serves.
// authorize() asks the player on a consent dialog: "Allow" signs in the name typed there (a token
// and ids derived from it), "Cancel" cancels. signOut forgets the signed-in user.
package com.amazon.identity.auth.device.api.authorization;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Signs in without any network: the dialog answers the listener straight from the button's click,
 * while Login with Amazon sends the user to Amazon's sign-in and reports back only after
 * RequestContext.onResume.
 */
public final class AuthorizationManager {

    private static User signedIn;

    public static void signOut(Context context, Listener<Void, AuthError> listener) {
        signedIn = null;
        listener.onSuccess(null);
    }

    public static void authorize(final AuthorizeRequest request) {
        final Activity activity = request.context.getActivity();
        final AuthorizeListener listener = request.context.getListener();
        final EditText nameInput = new EditText(activity);
        nameInput.setId(android.R.id.edit);
        nameInput.setHint("Amazon name");
        StringBuilder scopes = new StringBuilder();
        for (Scope scope : request.scopes) {
            scopes.append(scopes.length() > 0 ? ", " : "").append(scope.name);
        }
        new AlertDialog.Builder(activity)
                .setTitle("Sign in with Amazon")
                .setMessage("Allow access to: " + scopes)
                .setView(nameInput)
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameInput.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            listener.onError(new AuthError("no user name given"));
                            return;
                        }
                        String hash = sha256(name);
                        signedIn = new User("user-" + hash.substring(0, 24).toUpperCase(), name,
                                name.toLowerCase().replaceAll("[^a-z0-9]", ".") + "@example.com");
                        // The token is a random UUID, not one Amazon issues, so no Amazon service
                        // will accept it.
                        listener.onSuccess(new AuthorizeResult("token-" + UUID.randomUUID(),
                                "client-" + sha256(activity.getPackageName()).substring(0, 32),
                                null, null, signedIn));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel(new AuthCancellation());
                    }
                })
                .show();
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

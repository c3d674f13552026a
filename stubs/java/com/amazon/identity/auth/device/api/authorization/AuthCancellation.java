// Stand-in for Login with Amazon (com.amazon.identity.auth.device), which no registry serves.
package com.amazon.identity.auth.device.api.authorization;

public class AuthCancellation {
}

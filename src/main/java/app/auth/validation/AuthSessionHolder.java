/*
 * Lazily created, process-wide holder for an auth configuration, a secret key, passphrase and PIN
 * character arrays, and an integer status that starts at 0. Other classes in this package read the
 * config, key and status fields directly.
 */
package app.auth.validation;

import javax.crypto.SecretKey;

import app.sdk.core.auth.config.AuthConfig;

class AuthSessionHolder {
    private static AuthSessionHolder instance;
    AuthConfig config;
    SecretKey secretKey;
    private char[] passphraseChars;
    private char[] pinChars;
    int status = 0;

    private AuthSessionHolder() {
    }

    /**
     * The method is synchronized, so concurrent first calls share one holder.
     */
    public static synchronized AuthSessionHolder getInstance() {
        if (instance == null) {
            instance = new AuthSessionHolder();
        }
        return instance;
    }

    /**
     * This method is not synchronized. After it runs, the next getInstance call builds a fresh
     * holder whose fields are all null or 0.
     */
    public static void clearInstance() {
        instance = null;
    }

    // No-op: the status field is left unchanged.
    public void setStatus(int status) {
    }

    /**
     * The array reference is stored as is, so later changes the caller makes to the array show
     * through getPinChars.
     */
    public void setPinChars(char[] pinChars) {
        this.pinChars = pinChars;
    }

    public AuthConfig getConfig() {
        return this.config;
    }

    public void setPassphraseChars(char[] passphraseChars) {
        this.passphraseChars = passphraseChars;
    }

    public char[] getPinChars() {
        return this.pinChars;
    }

    public char[] getPassphraseChars() {
        return this.passphraseChars;
    }
}

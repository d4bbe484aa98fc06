package tv.belsario.utils;

import androidx.annotation.NonNull;

/**
 * An error reported to the app: a code such as "GENERIC_ERROR" and a message.
 */
public class BelsarioError {
    private final String code;
    private final String message;

    private BelsarioError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public static BelsarioError newError(String code, String message) {
        return new BelsarioError(code, message);
    }

    @Override
    @NonNull
    public String toString() {
        return code + ": " + message;
    }
}

/*
 * Immutable holder of one user's id, display name, token and type. LoginRequest builds it from the
 * server's answer.
 */
package com.tellano.entity;

/**
 * A Tellano user, as the account server answers it.
 */
public class User {

    /** The user types the server gives: an account, or a guest tied to the device. */
    public static final String TYPE_ACCOUNT = "rayjoy";
    public static final String TYPE_GUEST = "rayjoy_guest";

    private final String userId;
    private final String displayName;
    private final String token;
    private final String userType;

    public User(String userId, String displayName, String token, String userType) {
        this.userId = userId;
        this.displayName = displayName;
        this.token = token;
        this.userType = userType;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getToken() {
        return token;
    }

    /**
     * UserManager.isTourist treats only a type equal to TYPE_GUEST as a guest; any other value,
     * even an empty one, counts as not a guest.
     */
    public String getUserType() {
        return userType;
    }
}

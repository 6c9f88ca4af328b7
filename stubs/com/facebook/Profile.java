/*
 * Stand-in for the Facebook Login SDK (a sign-in service, not rebuilt): the profile of the
 * logged-in Facebook account (held for the running process).
 */
package com.facebook;

public class Profile {
    private static Profile current;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }
}

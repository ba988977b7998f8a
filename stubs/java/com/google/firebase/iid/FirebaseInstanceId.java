// Stand-in for Firebase's instance id: an id made once per process, with no Firebase service behind it.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String id = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Firebase's getInstanceId returns a Task, not the id string.
     */
    public String getInstanceId() {
        return id;
    }
}

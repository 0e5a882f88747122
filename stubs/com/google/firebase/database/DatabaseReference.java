// Stand-in for Firebase Realtime Database: a node reference. There is no server here: a value
// listener is told on the main looper that the read was cancelled.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

public class DatabaseReference {

    DatabaseReference() {
    }

    public DatabaseReference child(String key) {
        return new DatabaseReference();
    }

    public void addValueEventListener(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onCancelled(new DatabaseError()));
    }

    public void removeEventListener(ValueEventListener listener) {
    }
}

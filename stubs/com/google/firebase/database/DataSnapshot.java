// Stand-in for Firebase Realtime Database: a node's value as read (never made here, since there
// is no server).
package com.google.firebase.database;

public abstract class DataSnapshot {

    public abstract boolean exists();

    public abstract <T> T getValue(Class<T> type);
}

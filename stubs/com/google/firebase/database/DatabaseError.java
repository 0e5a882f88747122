// Stand-in for Firebase Realtime Database: the error given when a read does not complete.
package com.google.firebase.database;

public class DatabaseError {
}

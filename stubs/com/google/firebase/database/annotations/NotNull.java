// Stand-in for Firebase Realtime Database: its not-null marker annotation.
package com.google.firebase.database.annotations;

public @interface NotNull {
}

// Stand-in for Firebase Analytics (not served here): collects nothing.
package com.google.firebase.analytics;

public final class FirebaseAnalytics {
}

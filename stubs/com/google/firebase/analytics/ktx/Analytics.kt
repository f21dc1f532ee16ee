// Stand-in for Firebase Analytics KTX (com.google.firebase:firebase-analytics-ktx), which these
// machines can't have: a plain stand-in, not the library. Java sees it as AnalyticsKt.
package com.google.firebase.analytics.ktx

import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

/** The analytics instance of the default app, which must have been initialized first. */
val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.getInstance(FirebaseApp.getInstance().applicationContext)

// Stand-in for Firebase KTX's entry point object (com.google.firebase:firebase-common-ktx), which
// these machines can't have: a plain stand-in, not the library.
package com.google.firebase.ktx

/** The receiver of the Firebase Kotlin extensions, such as `Firebase.analytics`. */
object Firebase

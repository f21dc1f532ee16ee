// Stand-in for Firebase Performance's URL wrapper (com.google.firebase:firebase-perf), which these
// machines can't have: a plain stand-in that opens the URL itself, not the library. No timing is
// recorded or sent.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    /** Opens the URL's stream, as URL.openStream() does. */
    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}

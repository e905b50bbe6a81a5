// Stand-in for the Google Cloud Messaging client library, which no registry serves. It holds only
// what the app calls. A real registration asks Google's push service for an id; this one makes a
// new random id. Pushes reach the app as the broadcast com.google.android.c2dm.intent.RECEIVE.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static GoogleCloudMessaging getInstance(Context context) {
        // Unlike the library's singleton, this returns a new object each call.
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) throws IOException {
        return UUID.randomUUID().toString();
    }
}

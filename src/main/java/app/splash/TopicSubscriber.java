/*
 * Subscribes the device to Firebase Messaging topics and stores matching Analytics user
 * properties. It subscribes to 'all', one 'type1_' topic and one 'type2_' topic picked from the
 * clock, and the version topic, then records the version code and both picked values.
 */
package app.splash;

import app.logging.Logger;

import com.google.firebase.analytics.ktx.AnalyticsKt;
import com.google.firebase.ktx.Firebase;
import com.google.firebase.messaging.FirebaseMessaging;

import io.reactivex.functions.Action;

public final class TopicSubscriber implements Action {
    public static final TopicSubscriber INSTANCE = new TopicSubscriber();

    @Override
    public final void run() {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("all").addOnSuccessListener(SubscribeResultListener.ALL_TOPIC_LISTENER);
            // Both buckets come from the clock in tens of milliseconds: at 1234567 ms the quotient
            // is 123456, giving type1 6 (range 0-9) and type2 0 (range 0-1); the two clock reads
            // can differ.
            long type1 = (System.currentTimeMillis() / 10) % 10;
            long type2 = (System.currentTimeMillis() / 10) % 2;
            FirebaseMessaging.getInstance().subscribeToTopic("type1_" + type1).addOnSuccessListener(new TopicValueListener<>(0, type1));
            FirebaseMessaging.getInstance().subscribeToTopic("type2_" + type2).addOnSuccessListener(new TopicValueListener<>(1, type2));
            FirebaseMessaging.getInstance().subscribeToTopic("v100000999").addOnSuccessListener(SubscribeResultListener.VERSION_TOPIC_LISTENER);
            AnalyticsKt.getAnalytics(Firebase.INSTANCE).setUserProperty("version_code", "100000999");
            AnalyticsKt.getAnalytics(Firebase.INSTANCE).setUserProperty("topic_type_1", String.valueOf(type1));
            AnalyticsKt.getAnalytics(Firebase.INSTANCE).setUserProperty("topic_type_2", String.valueOf(type2));
        } catch (Exception e) {
            Logger.warn("SplashPresenter", "Error in Subscribing to topic in FirebaseMessaging", e, null);
        }
    }
}

package app.splash;

import com.google.firebase.messaging.FirebaseMessaging;

import f.e.d.r.i_2;

public final class TopicSubscriber implements n.b.d0.a {
    public static final TopicSubscriber INSTANCE = new TopicSubscriber();

    @Override
    public final void run() {
        try {
            FirebaseMessaging.a().f_4.o(new i_2("all")).d(SubscribeResultListener.ALL_TOPIC_LISTENER);
            // Picks buckets from the clock: (millis / 10) % 10 gives 0–9 and % 2 gives 0 or 1. For
            // example, 1234567 ms gives 123456, so type1 is 6 and type2 is 0. Each line reads the
            // clock separately.
            long type1 = (System.currentTimeMillis() / 10) % 10;
            long type2 = (System.currentTimeMillis() / 10) % 2;
            FirebaseMessaging.a().b("type1_" + type1).d(new TopicValueListener<>(0, type1));
            FirebaseMessaging.a().b("type2_" + type2).d(new TopicValueListener<>(1, type2));
            FirebaseMessaging.a().f_4.o(new i_2("v100000999")).d(SubscribeResultListener.VERSION_TOPIC_LISTENER);
            f.e.d.f.b.a.a(f.e.d.q.a.a).a_4.f(null, "version_code", "100000999", false);
            f.e.d.f.b.a.a(f.e.d.q.a.a).a_4.f(null, "topic_type_1", String.valueOf(type1), false);
            f.e.d.f.b.a.a(f.e.d.q.a.a).a_4.f(null, "topic_type_2", String.valueOf(type2), false);
        } catch (Exception e) {
            // Any failure skips every later subscription and property write, and is only logged.
            o.a.a.b.f(o.a.a.b.e_3, "SplashPresenter", "Error in Subscribing to topic in FirebaseMessaging", e, null, 8);
        }
    }
}

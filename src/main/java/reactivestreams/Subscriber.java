/*
 * Declares the callbacks a subscriber receives: subscribe, next item, error, completion.
 */
package reactivestreams;

public interface Subscriber<T> {

    void onSubscribe(Subscription s);

    void onComplete();

    void onError(Throwable t);

    void onNext(T t);

}

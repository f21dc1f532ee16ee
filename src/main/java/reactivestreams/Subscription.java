/*
 * Handle through which a subscriber requests items or cancels.
 */
package reactivestreams;

public interface Subscription {

    void cancel();

    void request(long n);

}

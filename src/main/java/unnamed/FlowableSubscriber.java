package unnamed;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Reactive Streams Subscriber that restates onSubscribe and adds no new members.
 */
public interface FlowableSubscriber<T> extends Subscriber<T> {
    @Override
    void onSubscribe(Subscription s);
}

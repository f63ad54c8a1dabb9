package pl.dradetro.app.model.bus;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Application-wide event bus. Events reach only subscribers registered before they are posted.
 */
public class RxBus {

    private static final RxBus INSTANCE = new RxBus();

    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    private RxBus() {
    }

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    /**
     * Delivers on the posting thread.
     */
    public <T> Subscription register(Class<T> eventClass, Action1<T> onNext, Action1<Throwable> onError) {
        return bus.ofType(eventClass).subscribe(onNext, onError);
    }

    /**
     * Buffers what the main thread hasn't taken yet, so a burst of events (a first load of many
     * points) doesn't end the subscription.
     */
    public <T> Subscription registerOnMainThread(Class<T> eventClass, Action1<T> onNext, Action1<Throwable> onError) {
        return bus.ofType(eventClass).onBackpressureBuffer().observeOn(AndroidSchedulers.mainThread()).subscribe(onNext, onError);
    }
}

/*
 * Connects ListFragment to DatabaseManager and ControlPointsValidator. start subscribes to three
 * RxBus event types delivered on the main thread, then hands both objects to the view through
 * showData. stop unsubscribes all three at once. Bus events become pointAdded, pointChanged with
 * the event's position, or refreshData.
 */
package pl.dradetro.app.ui.list;

import javax.inject.Inject;

import pl.dradetro.app.base.BasePresenter;
import pl.dradetro.app.model.ControlPointsValidator;
import pl.dradetro.app.model.DatabaseManager;
import pl.dradetro.app.model.bus.RxBus;

import rx.subscriptions.CompositeSubscription;

public class ListPresenter extends BasePresenter<ListContract.ListView> {
    private DatabaseManager databaseManager;
    private ControlPointsValidator validator;
    private CompositeSubscription subscriptions;

    @Inject
    public ListPresenter(DatabaseManager databaseManager,
                         ControlPointsValidator validator) {
        this.databaseManager = databaseManager;
        this.validator  =validator;
    }

    @Override
    public void start() {
        // A new composite is needed on each start because an RxJava CompositeSubscription that has
        // been unsubscribed immediately unsubscribes anything added to it later.
        subscriptions = new CompositeSubscription();
        registerToNewPointsNotification();
        registerToPointsChangesNotification();
        getMvpView().showData(databaseManager, validator);
    }

    private void registerToNewPointsNotification() {
        subscriptions.add(RxBus.getInstance()
                .registerOnMainThread(DatabaseManager.NewControlPointEvent.class, event -> {
                    // The attached check drops events that arrive while no view is attached.
                    if(isViewAttached())
                        getMvpView().pointAdded();
        }, throwable -> {}));
    }

    private void registerToPointsChangesNotification() {
        subscriptions.add(RxBus.getInstance()
                .registerOnMainThread(DatabaseManager.ControlPointChangedEvent.class, event -> {
                    if(isViewAttached())
                        getMvpView().pointChanged(event.getPosition());
                }, throwable -> {}));
        subscriptions.add(RxBus.getInstance()
                .registerOnMainThread(DatabaseManager.ControlPointsChanged.class, event -> {
                    getMvpView().refreshData();
                }, throwable -> {}));
    }

    @Override
    public void stop() {
        // subscriptions is still null if stop runs before any start.
        if(subscriptions != null)
            subscriptions.unsubscribe();
    }
}

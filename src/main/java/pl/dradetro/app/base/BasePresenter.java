package pl.dradetro.app.base;

/**
 * Keeps the attached view. getMvpView() is null while no view is attached, so callbacks that may
 * arrive later check isViewAttached() first.
 */
public abstract class BasePresenter<V extends MvpView> implements Presenter<V> {
    private V mvpView;

    @Override
    public void attachView(V mvpView) {
        this.mvpView = mvpView;
        onViewAttached();
    }

    @Override
    public void detachView() {
        mvpView = null;
    }

    public void onViewAttached() {
    }

    public V getMvpView() {
        return mvpView;
    }

    public boolean isViewAttached() {
        return mvpView != null;
    }
}

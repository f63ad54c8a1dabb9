/*
 * Presenter contract bound to an MvpView type: attach or detach a view, start or stop.
 */
package pl.dradetro.app.base;

public interface Presenter<V extends MvpView> {
    void attachView(V v);

    void detachView();

    void start();

    void stop();
}

/*
 * Views that a presenter drives must let it show and hide a loading dialog.
 */
package pl.dradetro.app.base;

public interface MvpView {
    void hideLoadingDialog();

    void showLoadingDialog();
}

/*
 * Creates the progress dialog on the first show and reuses that one instance for every later show
 * and hide.
 */
package pl.dradetro.app.base;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity with one shared, non-cancelable loading dialog.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private ProgressDialog loadingDialog;

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        // A hide before any show finds no dialog and does nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}

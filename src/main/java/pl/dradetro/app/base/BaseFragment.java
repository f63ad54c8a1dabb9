package pl.dradetro.app.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * createView inflates the layout and binds the fragment's @BindView fields to it; the binding is
 * released with the view.
 */
public abstract class BaseFragment extends Fragment {
    private Unbinder viewUnbinder;

    protected View createView(int layoutId, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        viewUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    public void showLoadingDialog() {
    }

    public void hideLoadingDialog() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (viewUnbinder != null) {
            viewUnbinder.unbind();
            viewUnbinder = null;
        }
    }
}

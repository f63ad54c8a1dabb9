/*
 * Shows stored control points in a vertical list backed by ListAdapter, with a placeholder view
 * until rows exist. onCreateView injects dependencies and attaches the fragment to ListPresenter.
 * Each onStart makes the presenter call back into showData, which builds a fresh adapter.
 * Presenter events then route through pointAdded, pointChanged and refreshData to adapter.update.
 * Starting and stopping of the presenter and of the adapter's observing are paired with onStart
 * and onStop.
 */
package pl.dradetro.app.ui.list;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import javax.inject.Inject;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;
import pl.dradetro.app.DradeTroApp;
import pl.dradetro.app.R;
import pl.dradetro.app.base.BaseFragment;
import pl.dradetro.app.model.ControlPointsValidator;
import pl.dradetro.app.model.DatabaseManager;

public class ListFragment extends BaseFragment implements ListContract.ListView {
    public static final String TAG = ListFragment.class.getSimpleName();
    private ListAdapter adapter;

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.empty)
    View empty;

    @Inject
    ListPresenter presenter;
    @Inject
    ReactiveLocationProvider locationProvider;

    public static ListFragment newInstance() {
        return new ListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = createView(R.layout.list, inflater, container, savedInstanceState);
        ((DradeTroApp)getActivity().getApplication())
                .getAppComponent().inject(this);
        presenter.attachView(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(layoutManager);
        // With no item animator, update() redraws rows in place without change animations.
        recycler.setItemAnimator(null);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recycler.getContext(),
                layoutManager.getOrientation());
        recycler.addItemDecoration(dividerItemDecoration);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Detached as the view goes away, so the presenter no longer holds this fragment as its
        // view.
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // start() calls showData synchronously, so by the next line adapter already holds the
        // adapter built for this start.
        presenter.start();
        if(adapter != null)
            adapter.startObserving();
    }

    @Override
    public void onStop() {
        // Stopping the presenter first unsubscribes its bus listeners before the adapter stops
        // observing and before the base class handles the stop.
        presenter.stop();
        if(adapter != null)
            adapter.stopObserving();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void showLoadingDialog() {

    }

    @Override
    public void hideLoadingDialog() {

    }

    @Override
    public void showData(DatabaseManager databaseManager, ControlPointsValidator validator) {
        // Every call replaces any previous adapter, so each onStart rebuilds the list from
        // databaseManager; the location provider is handed to the adapter for its own use.
        adapter = new ListAdapter(getContext(),
                databaseManager,
                locationProvider,
                validator);
        recycler.setAdapter(adapter);
        showRecyclerIfNeeded();
    }

    @Override
    public void pointAdded() {
        // After the rows refresh, the visibility check can swap the placeholder out now that a row
        // exists.
        adapter.update();
        showRecyclerIfNeeded();
    }

    /**
     * One-way switch: the list replaces the empty view once it has rows, and then stays visible
     * even if later data is empty.
     */
    private void showRecyclerIfNeeded() {
        if(recycler.getVisibility() != View.VISIBLE && adapter != null && adapter.getItemCount() > 0) {
            recycler.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
        }
    }

    @Override
    public void pointChanged(int position) {
        if(adapter != null)
            adapter.update();
        showRecyclerIfNeeded();
    }

    @Override
    public void refreshData() {
        if(adapter != null)
            adapter.update();
        showRecyclerIfNeeded();
    }
}

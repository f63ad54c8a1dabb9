/*
 * Declares the view side of the list screen's MVP contract: the calls a list view accepts to show,
 * refresh or update points.
 */
package pl.dradetro.app.ui.list;

import pl.dradetro.app.base.MvpView;
import pl.dradetro.app.model.ControlPointsValidator;
import pl.dradetro.app.model.DatabaseManager;

public class ListContract {

    public interface ListView extends MvpView {
        void showData(DatabaseManager manager, ControlPointsValidator controlPointsValidator);
        void refreshData();
        void pointChanged(int pointIndex);
        void pointAdded();
    }

}

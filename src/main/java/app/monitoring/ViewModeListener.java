/*
 * Callback given the old and the new view mode on a change.
 */
package app.monitoring;

public interface ViewModeListener {

    void onViewModeChanged(ClientDataSource.ViewMode oldMode, ClientDataSource.ViewMode newMode);
}

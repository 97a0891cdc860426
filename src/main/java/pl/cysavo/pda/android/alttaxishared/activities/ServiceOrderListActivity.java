/*
 * Shows the service orders supplied to showServiceOrders, filtered by whether the current user
 * owns them and sorted by distance or name. The OrderFiltering settings pass in through the
 * launching intent and are kept across recreation in the saved state. They go back to the caller
 * in both result paths: RESULT_OK with the selected order, and RESULT_CANCELED on back. The
 * toolbar filter dialog changes the settings and reapplies them to the cached order list without
 * fetching again.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.rental.ui2.BasicServicePresenter;
import app.rental.ui2.RentStateController;
import filters.OrderFilteringDialogFragment;
import app.beacons.SessionManager;
import app.async.BaseDialogFragment;
import app.async.ItemAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pl.cysavo.pda.android.easyshare.R;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrder;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrderList;
import pl.cysavo.pda.android.alttaxishared.data.OrderFiltering;
import pl.cysavo.pda.android.alttaxishared.fragments.ServiceOrderRecyclerFragment;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.tools.ui.ProgressLayout;

public class ServiceOrderListActivity extends BaseTaxiActivity {
    /**
     * The given filtering travels under SERVICE_ORDER_FILTERING_KEY and is returned, possibly
     * changed, in the result.
     */
    public static void start (final Activity activity, final int requestCode, final OrderFiltering filtering) {
        Intent intent = new Intent (activity, ServiceOrderListActivity.class);
        intent.putExtra ("SERVICE_ORDER_FILTERING_KEY", filtering);
        activity.startActivityForResult (intent, requestCode);
    }

    private ServiceOrderRecyclerFragment listFragment;

    private TextView emptyLabel;
    private FloatingActionButton addButton;

    /**
     * Unfiltered copy of the last list received, kept so a filter change can be reapplied without
     * new data; it stays null until the first delivery.
     */
    private ClientServiceOrderList serviceOrders;

    /**
     * Never null after setupContent; it is changed in place by the filter dialog.
     */
    private OrderFiltering filtering;

    private ProgressLayout progressLayout;

    private void setupViews() {
        emptyLabel = findViewById (R.id.serviceOrderEmptyLabel);

        addButton = findViewById (R.id.addServiceOrderButton);
        addButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {

            }
        });

        setupListFragment ();
        setupToolbar ();
    }

    private void setupListFragment () {
        // The null check means the fragment lookup and listener setup happen only once. The
        // fragment comes from the inflated layout, so this must run after setContentView.
        if (listFragment == null) {
            progressLayout = findViewById (R.id.ProgressLayout);

            FragmentManager manager = getSupportFragmentManager ();
            // Taken from the layout by ID and cast without a check, so the layout must hold a
            // ServiceOrderRecyclerFragment under this ID.
            listFragment = (ServiceOrderRecyclerFragment) manager.findFragmentById (R.id.serviceOrderRecyclerFragment);

            listFragment.setSelectionListener (new ItemAdapter.ItemListener<ClientServiceOrder> () {
                @Override
                public boolean canUndo () {
                    return false;
                }

                @Override
                public void onItemRemoved (ItemAdapter.ItemViewHolder<ClientServiceOrder> holder, ClientServiceOrder item, int position) {

                }

                @Override
                public void onItemAction (ItemAdapter.ItemViewHolder<ClientServiceOrder> holder, ClientServiceOrder newItem, int position) {

                }

                @Override
                public void onItemReplaced (ClientServiceOrder previousItem, ClientServiceOrder newItem) {

                }

                @Override
                public void onSelectionChanged (ItemAdapter.ItemViewHolder<ClientServiceOrder> holder, ClientServiceOrder newItem, ClientServiceOrder oldItem) {
                    // Clears the selected flag on every shown item before setting it on the tapped
                    // one, so at most one item is marked before the screen closes.
                    for (ClientServiceOrder item : listFragment.getItems ()) {
                        item.setSelected (false);
                    }

                    newItem.setSelected (true);

                    Intent intent = new Intent ();
                    intent.putExtra ("SELECTED_SERVICE_ORDER_ID_KEY", newItem);
                    intent.putExtra ("SERVICE_ORDER_FILTERING_KEY", filtering);
                    setResult (Activity.RESULT_OK, intent);
                    supportFinishAfterTransition ();
                }
            });
        }
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent (savedInstanceState);

        // Sources in order of precedence: saved state, then the launching intent, then a new
        // default when both give null.
        if (savedInstanceState != null && savedInstanceState.containsKey ("SERVICE_ORDER_FILTERING_KEY")) {
            filtering = (OrderFiltering) savedInstanceState.getSerializable ("SERVICE_ORDER_FILTERING_KEY");
        }
        else {
            filtering = (OrderFiltering) getIntent ().getSerializableExtra ("SERVICE_ORDER_FILTERING_KEY");
        }

        if (filtering == null) {
            filtering = new OrderFiltering ();
        }

        setContentView (R.layout.layout_service_order_list_a);

        setupViews ();
    }

    @Override
    public void showServiceOrders(ClientServiceOrderList data) {
        // Stores the raw list before filtering so that showServiceOrders can later be called again
        // with it after a filter change.
        serviceOrders = data;

        ClientServiceOrderList filtered = new ClientServiceOrderList();
        for (ClientServiceOrder order : data) {
            // An order is kept if it belongs to the current user and Mine is set, or belongs to
            // another user and Other is set; with both off the list is empty and the empty label
            // shows.
            if (order.getUserId() == SessionManager.getInstance().getUserData().UserId && filtering.Mine == true) {
                filtered.add (order);
            }
            else if (order.getUserId() != SessionManager.getInstance().getUserData().UserId && filtering.Other == true) {
                filtered.add (order);
            }
        }

        // When Distance is among the sort properties, orders are compared by distance first. A tie
        // falls back to the object name only when more than one property is set, for example
        // Distance plus Name. With Distance alone, tied orders compare equal and keep their input
        // order. Without Distance, orders are sorted by name.
        Collections.sort (filtered, new Comparator<ClientServiceOrder> () {
            @Override
            public int compare(final ClientServiceOrder lhs, final ClientServiceOrder rhs) {
                if (filtering.SortProperties.contains (OrderFiltering.SortProperty.Distance.getValue ())) {
                    int result = Double.valueOf (lhs.getObj ().distance).compareTo(Double.valueOf (rhs.getObj ().distance));

                    // Example: two orders both at distance 2.0 with properties [Distance, Name]
                    // are ordered by name; with [Distance] only, the comparison returns 0.
                    if (result == 0 && filtering.SortProperties.size () != 1) {
                        return lhs.getObj ().ObjName.compareTo (rhs.getObj ().ObjName);
                    }

                    return result;
                }

                else {
                    return lhs.getObj ().ObjName.compareTo (rhs.getObj ().ObjName);
                }
            }
        });

        // The fragment receives the filtered, sorted copy, while serviceOrders still holds every
        // order.
        listFragment.setItems (filtered);
        emptyLabel.setVisibility (filtered.size () == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showShipmentStatusToasts (ArrayList<ClientObjDataExtended> shipmentData) {
        super.showShipmentStatusToasts (shipmentData);

        // Refreshes the list after the base class has handled the shipment data, so the rows show
        // the latest object state.
        listFragment.refreshAdapter ();
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_CANCELED but still hands over the filtering, so a change made in the
        // dialog is not lost when no order is chosen.
        Intent intent = new Intent ();
        intent.putExtra ("SERVICE_ORDER_FILTERING_KEY", filtering);
        setResult (Activity.RESULT_CANCELED, intent);
        supportFinishAfterTransition ();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater ().inflate (R.menu.menu_order_filtering, menu);

        return super.onCreateOptionsMenu (menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Read again after the base restore, replacing what setupContent took from the same
        // bundle.
        filtering = (OrderFiltering) savedInstanceState.getSerializable ("SERVICE_ORDER_FILTERING_KEY");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the current filtering so setupContent and onRestoreInstanceState can get it back
        // after recreation.
        outState.putSerializable ("SERVICE_ORDER_FILTERING_KEY", filtering);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected boolean requiresLocation () {
        return true;
    }

    private void setupToolbar () {
        setupToolbarNoDrawer (R.id.ActionBar, getString (R.string.service_orders_title), null, getPrimaryIconRes (), true, new Toolbar.OnMenuItemClickListener () {
            @Override
            public boolean onMenuItemClick (MenuItem item) {
                // Only the filtering item opens the dialog, but the listener returns true for any
                // menu item, so every click counts as handled.
                if (item.getItemId () == R.id.orderFilteringItem) {
                    final OrderFilteringDialogFragment dialog = new OrderFilteringDialogFragment ();

                    dialog.setMine (filtering.Mine);
                    dialog.setOther (filtering.Other);
                    dialog.setSortByDistance (filtering.SortProperties.contains (OrderFiltering.SortProperty.Distance.getValue ()));
                    dialog.setSortByName (filtering.SortProperties.contains (OrderFiltering.SortProperty.Name.getValue ()));

                    dialog.setListener (new BaseDialogFragment.Listener () {
                        @Override
                        public void onPositive (BaseDialogFragment dialogFragment) {
                            // Rebuilds the sort list from scratch with Distance added before Name.
                            // Distance is therefore the primary key when both are chosen, and Name
                            // serves only as its tie-breaker in the comparator.
                            filtering.SortProperties.clear ();

                            if (dialog.isSortByDistance ()) {
                                filtering.SortProperties.add (OrderFiltering.SortProperty.Distance.getValue ());
                            }
                            if (dialog.isSortByName ()) {
                                filtering.SortProperties.add (OrderFiltering.SortProperty.Name.getValue ());
                            }

                            filtering.Mine = dialog.isMine ();
                            filtering.Other = dialog.isOther ();

                            // Reapplies the new settings at once when orders have already arrived;
                            // otherwise they take effect at the next delivery.
                            if (serviceOrders != null) {
                                showServiceOrders (serviceOrders);
                            }
                        }

                        @Override
                        public void onNegative (BaseDialogFragment dialog) {

                        }

                        @Override
                        public void onNeutral (BaseDialogFragment dialog) {

                        }
                    });

                    dialog.show (getSupportFragmentManager (), "OrderFilteringDialogFragment");
                }

                return true;
            }
        }, new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                onBackPressed ();
            }
        });
    }

    @Override
    public ProgressLayout getProgressLayout () {
        return progressLayout;
    }

    @Override
    protected RentStateController createRentController () {
        return new BasicServicePresenter (this, this);
    }

    @Override
    protected FrameLayout getLoadingParent () {
        // Gives the progress layout as the loading parent. That field is set only in
        // setupListFragment and stays null until then.
        return getProgressLayout ();
    }

    @Override
    protected boolean hasRecData () {
        return true;
    }

    @Override
    protected void onSelneRiaDataReady (SelneRiaExtendedData data, boolean advancedFilteringFeatures) {
        super.onSelneRiaDataReady (data, advancedFilteringFeatures);
    }
}

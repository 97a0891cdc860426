/*
 * Presents ClientServiceOrder items through BaseRecyclerFragment2 with a ServiceOrderAdapter. It
 * inflates its own service-order layout, which must therefore contain the recycler_view id this
 * class reports.
 */
package pl.cysavo.pda.android.alttaxishared.fragments;

import android.widget.FrameLayout;

import app.res.ViewIds;
import app.res.LayoutIds;

import app.adapter.ServiceOrderAdapter;

import java.util.List;

import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrder;

import app.async.BaseRecyclerFragment2;
import app.async.ItemAdapter;

public class ServiceOrderRecyclerFragment extends BaseRecyclerFragment2<ClientServiceOrder> {

  	@Override
	protected FrameLayout getProgressContainer() {
		return null;
	}

    @Override
    protected int getLayoutResId() {
        // getRecyclerViewId must name a view inside this layout.
        return LayoutIds.fragment_service_order_recycler;
    }

    @Override
    protected int getRecyclerViewId() {
        return ViewIds.recycler_view;
    }

    @Override
    protected ItemAdapter<ClientServiceOrder> createAdapter(List<ClientServiceOrder> items, ItemAdapter.ItemListener<ClientServiceOrder> itemListener) {
        return new ServiceOrderAdapter(getActivity(), items, itemListener);
    }
}

/*
 * Binds ClientSimpleCompanyData items into two-line rows, in the same shape as the base list
 * adapter. One shared two-line layout serves every view type, and each row gets a
 * CompanyViewHolder that finds its two text views once and refreshes them on each bind. This class
 * has the same simple name as its superclass, so the superclass and its nested holder type are
 * written with their full package path.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.res.LayoutIds;
import app.res.ViewIds;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;

/**
 * Rows of the company list of the registration terms step (RegistrationTermsStepView): the
 * company's display name and its info, two lines. A tap selects the company; no row offers undo.
 */
public class ItemAdapter extends app.async.ItemAdapter<ClientSimpleCompanyData> {

    public static class CompanyViewHolder extends app.async.ItemAdapter.ItemViewHolder<ClientSimpleCompanyData> {
        protected TextView nameText;
        protected TextView infoText;

        public CompanyViewHolder(Context context, View itemView, long undoTimeout, ItemCallback<ClientSimpleCompanyData> callback) {
            super(context, itemView, false, undoTimeout, callback);
            nameText = (TextView) itemView.findViewById(ViewIds.firstLine);
            infoText = (TextView) itemView.findViewById(ViewIds.secondLine);
        }

        @Override
        public View getContentView() { return itemView; }

        @Override
        public View getTransitionView() { return null; }

        @Override
        public UndoBehavior getUndoBehavior() { return UndoBehavior.NoUndo; }

        @Override
        protected void bindContent(ClientSimpleCompanyData item) {
            // A null item returns at once, so a recycled row keeps the text of its previous bind.
            if (item == null) return;
            // The first line comes from getDisplayName(), while the second line reads the Info
            // field directly.
            nameText.setText(item.getDisplayName());
            infoText.setText(item.Info);
        }

        @Override
        protected String getTransitionName(ClientSimpleCompanyData item) {
            // CompanyId as decimal text names the row: 42 gives "42". A null item gives null.
            return item != null ? Integer.toString(item.CompanyId) : null;
        }
    }

    public ItemAdapter(FragmentActivity activity, List<ClientSimpleCompanyData> items, ItemListener<ClientSimpleCompanyData> listener) {
        super(activity, items, false, listener);
    }

    @Override
    protected int getLayoutId(int viewType) { return LayoutIds.twoLineListItem; }

    @Override
    protected ItemViewHolder<ClientSimpleCompanyData> createViewHolder(Context context, View view, ItemCallback<ClientSimpleCompanyData> callback, int viewType) {
        return new CompanyViewHolder(context, view, 0, callback);
    }
}

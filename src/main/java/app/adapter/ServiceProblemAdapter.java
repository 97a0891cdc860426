/*
 * Lists ServiceProblem items with their photo, type text, description and solved state. The
 * adapter keeps one selectionEnabled flag. New holders copy it when created, and onBindViewHolder
 * copies it again before each bind, so bindContent shows or hides the describe button and check
 * box by the current value. setSelectionEnabled changes the flag and rebinds every row. Clicks on
 * the button and check box go to the holder's callback with the bound item and an action code.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.squareup.picasso.Picasso;

import java.util.List;

import app.async.ItemAdapter;
import pl.cysavo.pda.android.alttaxishared.data.ServiceProblem;
import pl.cysavo.pda.android.easyshare.R;

/**
 * Rows of the problems of a service order (ServiceProblemRecyclerFragment): photo or type icon,
 * type, description and a solved mark. With selection enabled the row also offers its actions:
 * the button asks to describe the problem (action 1), the check box marks it solved (action 2)
 * or new again (action 3). No row offers undo.
 */
public class ServiceProblemAdapter extends ItemAdapter<ServiceProblem> {

    public static class ServiceProblemViewHolder extends ItemAdapter.ItemViewHolder<ServiceProblem> {
        protected View rootLayout;
        protected ImageView photo;
        protected TextView typeText;
        protected TextView descriptionText;
        protected ImageView solvedIcon;
        protected Button describeButton;
        protected CheckBox solvedCheck;
        /**
         * This is the holder's copy of the adapter's flag. onBindViewHolder overwrites it before
         * every bind, and only bindContent reads it.
         */
        protected boolean selectionEnabled;

        public ServiceProblemViewHolder(Context context, View view, boolean selectionEnabled, ItemCallback<ServiceProblem> callback) {
            super(context, view, false, 0, callback);
            this.selectionEnabled = selectionEnabled;
            rootLayout = view.findViewById(R.id.rootLayout);
            photo = (ImageView) view.findViewById(R.id.photo);
            typeText = (TextView) view.findViewById(R.id.nameText);
            descriptionText = (TextView) view.findViewById(R.id.detailsText);
            solvedIcon = (ImageView) view.findViewById(R.id.statusIcon);
            describeButton = (Button) view.findViewById(R.id.actionButton);
            solvedCheck = (CheckBox) view.findViewById(R.id.checkBox);
            // Reports the item bound at click time, so a recycled holder reports its current
            // problem.
            describeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ServiceProblemViewHolder.this.callback != null)
                        ServiceProblemViewHolder.this.callback.onItemAction(ServiceProblemViewHolder.this, item, 1);
                }
            });
            // The check box has already toggled when onClick runs, so isChecked() gives the new
            // state. A tap that checks the box sends 2, and one that unchecks it sends 3. The box
            // keeps that state until the next bind sets it from the item.
            solvedCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ServiceProblemViewHolder.this.callback != null)
                        ServiceProblemViewHolder.this.callback.onItemAction(ServiceProblemViewHolder.this, item, solvedCheck.isChecked() ? 2 : 3);
                }
            });
        }

        @Override
        public View getContentView() { return rootLayout; }

        @Override
        public View getTransitionView() { return rootLayout; }

        @Override
        public UndoBehavior getUndoBehavior() { return UndoBehavior.NoUndo; }

        @Override
        protected void bindContent(ServiceProblem item) {
            if (item == null) return;
            // The first photo when there is one, otherwise the icon of the problem type.
            if (item.getPhotoUrls() != null && item.getPhotoUrls().size() > 0)
                Picasso.get().load(item.getPhotoUrls().get(0)).into(photo);
            else {
                // Cancelling stops a load started by an earlier bind of this recycled view.
                // Otherwise that load could finish later and replace the type icon with another
                // problem's photo.
                Picasso.get().cancelRequest(photo);
                photo.setImageResource(item.getDefaultDrawableResId());
            }
            typeText.setText(item.getTypeDescription(context));
            descriptionText.setText(item.description);
            // A null or empty description hides the line, so the row shows no blank gap.
            descriptionText.setVisibility(item.description != null && item.description.length() > 0 ? View.VISIBLE : View.GONE);
            // The icon and the check box both follow isSolved(). With selection disabled, only the
            // icon shows it.
            solvedIcon.setVisibility(item.isSolved() ? View.VISIBLE : View.GONE);
            solvedCheck.setChecked(item.isSolved());
            // Both controls follow the flag that onBindViewHolder set just before. After
            // setSelectionEnabled, every rebound row shows or hides them.
            describeButton.setVisibility(selectionEnabled ? View.VISIBLE : View.GONE);
            solvedCheck.setVisibility(selectionEnabled ? View.VISIBLE : View.GONE);
        }

        @Override
        protected String getTransitionName(ServiceProblem item) {
            // A null problem or null id gives no transition name. Otherwise the id is used in
            // decimal: 305 gives "305".
            return item != null && item.id != null ? Long.toString(item.id) : null;
        }
    }

    private boolean selectionEnabled;

    public ServiceProblemAdapter(FragmentActivity activity, List<ServiceProblem> items, boolean selectionEnabled, ItemListener<ServiceProblem> listener) {
        super(activity, items, false, listener);
        this.selectionEnabled = selectionEnabled;
    }

    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
        // Rebinding every row is how existing holders receive the new flag through
        // onBindViewHolder.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder<ServiceProblem> holder, int position) {
        // Holders made before a change of the setting take it over on their next bind.
        ((ServiceProblemViewHolder) holder).selectionEnabled = selectionEnabled;
        // The flag is assigned before this call, so any bindContent reached from the base bind
        // sees the new value.
        super.onBindViewHolder(holder, position);
    }

    @Override
    protected int getLayoutId(int viewType) { return R.layout.layout_service_problem_item; }

    @Override
    protected ItemViewHolder<ServiceProblem> createViewHolder(Context context, View view, ItemCallback<ServiceProblem> callback, int viewType) {
        // A new holder starts with the flag value current at its creation.
        return new ServiceProblemViewHolder(context, view, selectionEnabled, callback);
    }
}

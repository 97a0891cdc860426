/*
 * Lets the user pick an invoice payer for an object and payment, or register a new payer, and
 * returns the chosen payer to the calling activity. A caller starts it through startForResult.
 * setupContent reads the two ids, builds the views and prefills the new-payer form. Once engine
 * data is ready, loadInvoicePayers fetches the payers and showPayers splits them into a private
 * list and a public list. Tapping an item ends the activity with RESULT_OK and the payer under
 * "SELECTED_PAYER_RESULT_KEY"; back or cancel ends it with result 0. The add-payer menu item shows
 * a form card whose confirm button sends the new payer to the engine and reloads the lists on
 * success.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import app.adapter.PayerListAdapter;

import callbacks.ResultCallback;

import app.api.SelneRiaEngine;

import app.async.ItemAdapter;

import app.rental.ui2.RentFlowController;

import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.ArrayList;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ClientInvoicePayer;
import pl.cysavo.pda.android.alttaxishared.data.GetInvoicePayersResponse;
import pl.cysavo.pda.android.alttaxishared.data.RegisterData;
import pl.cysavo.pda.android.alttaxishared.views.RegistrationInvoiceView;
import pl.cysavo.pda.android.alttaxishared.views.RegisterFormView;
import pl.cysavo.tools.ui.ProgressLayout;

/**
 * The activity is its own toolbar menu listener and is handed to registrationInvoiceView as its
 * container, so menu clicks and form callbacks such as onDataChanged come back to this class.
 */
public class SelectInvoicePayerActivity extends ControllerActivity implements RentFlowController.RentFlowPresenter, Toolbar.OnMenuItemClickListener, RegisterFormView.RegisterFormListener {
    /**
     * Boxed, so an absent extra stays null rather than becoming a number; both ids are passed
     * unchanged to every payer request.
     */
    private Integer objectId;
    private Integer paymentId;

    /**
     * Holds the last list received from the server and is replaced on each successful load.
     */
    private ArrayList<ClientInvoicePayer> invoicePayers;
    private ViewGroup privatePayersContainer;
    private ViewGroup publicPayersContainer;
    private RecyclerView privatePayersList;
    private RecyclerView publicPayersList;
    /**
     * Card holding the new-payer form; its visibility decides whether back closes the form or
     * leaves the activity.
     */
    private MaterialCardView payerCard;
    private RegistrationInvoiceView registrationInvoiceView;
    private Button confirmButton;
    private Button cancelButton;

    public static void startForResult(Activity activity, int requestCode, Integer objectId, Integer paymentId) {
        Bundle b = new Bundle();
        Intent i = new Intent(activity, SelectInvoicePayerActivity.class);

        // Integer arguments match the Serializable overload of putExtra, so a null id is stored as
        // null and read back with getSerializableExtra.
        i.putExtra("OBJ_ID_KEY", objectId);
        i.putExtra("PAYMENT_ID_KEY", paymentId);

        activity.startActivityForResult(i, requestCode, b);
    }

    @Override
    protected boolean hasRecData()
    {
        return false;
    }

    @Override
    protected void setupContent(Bundle savedInstanceState){
        // Read before anything else because onSelneRiaDataReady and onRestoreInstanceState pass
        // these fields straight to loadInvoicePayers.
        objectId = (Integer) getIntent().getSerializableExtra("OBJ_ID_KEY");
        paymentId = (Integer) getIntent().getSerializableExtra("PAYMENT_ID_KEY");

        super.setupContent(savedInstanceState);

        setContentView(LayoutIds.selectInvoicePayerLayout);

        // The navigation click goes through onBackPressed, so an open form card is closed before
        // the activity is left.
        setupToolbarNoDrawer(ViewIds.toolbar, getString(StringIds.selectInvoicePayerTitle), null, getSecondaryIconRes(), false, this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        privatePayersContainer = (ViewGroup) findViewById(ViewIds.privatePayersContainer);
        publicPayersContainer = (ViewGroup) findViewById(ViewIds.publicPayersContainer);
        privatePayersList = (RecyclerView) findViewById(ViewIds.privatePayersList);
        publicPayersList = (RecyclerView) findViewById(ViewIds.publicPayersList);
        payerCard = (MaterialCardView) findViewById(ViewIds.payerCard);
        registrationInvoiceView = (RegistrationInvoiceView) findViewById(ViewIds.registrationInvoiceView);

        registrationInvoiceView.setContainer(this);

        // The form starts from a fresh RegisterData with only the company name copied from the
        // engine's user data.
        RegisterData registerData = new RegisterData();

        registerData.CompanyName = SelneRiaEngine.getUserData().CompanyName;

        registrationInvoiceView.setFormData(registerData, null);

        confirmButton = (Button) findViewById(ViewIds.confirmButton);
        // Confirm sends the form contents as a new payer; it does not pick a payer or close the
        // activity.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View w) {
                submitRegistration();
            }
        });

        cancelButton = (Button) findViewById(ViewIds.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View w) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first hides an open form card, and only a back with the card hidden ends the
        // activity as cancelled.
        if (payerCard.getVisibility() == View.VISIBLE) {
            payerCard.setVisibility(View.GONE);
        }
        else {
            finishCancelled();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(MenuIds.selectInvoicePayerMenu, menu);

        // setIconTintList exists only from API 26, so on older versions the menu icons keep their
        // default tint.
        for (int i = 0; i < menu.size(); i++) {
            if (Build.VERSION.SDK_INT >= 26) {
                MenuItem menuItem = menu.getItem(i);

                menuItem.setIconTintList(ColorStateList.valueOf(getThemeTextColor()));
            }
        }

        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns true to mark the add-payer click as handled; any other item falls through with
        // false.
        if (item.getItemId() == ViewIds.addPayerItem) {
            payerCard.setVisibility(View.VISIBLE);
            return true;
        }

        return false;
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return (ProgressLayout) findViewById(ViewIds.invoicePayerProgress);
    }

    @Override
    protected FrameLayout getLoadingParent() {
        return null;
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        if (state != null) {
            objectId = (Integer) state.getSerializable("OBJ_ID_KEY");
            paymentId = (Integer) state.getSerializable("PAYMENT_ID_KEY");

            // The lists are rebuilt by a new request rather than restored, because showPayers
            // turns off the RecyclerViews' own state saving.
            loadInvoicePayers(objectId, paymentId);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        // Stored as boxed values, so a null id is kept as null and read back with getSerializable.
        state.putSerializable("OBJ_ID_KEY", objectId);
        state.putSerializable("PAYMENT_ID_KEY", paymentId);

        super.onSaveInstanceState(state);
    }

    @Override
    public void onActionDone() {
    }

    @Override
    public void onDataChanged() {
        // Re-enables confirm; nothing in this class disables it.
        confirmButton.setEnabled(true);
    }

    @Override
    public void scrollToView(View view) {
    }

    @Override
    protected boolean requiresLocation() {
        return false;
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData selneRiaData, boolean readyBefore) {
        // Uses the ids read in setupContent or brought back in onRestoreInstanceState.
        loadInvoicePayers(this.objectId, this.paymentId);
    }

    @Override
    public void navigateToStep(int modeId) {
        // Error codes from both engine callbacks are routed here and shown through showError.
        showError(modeId);
    }

    @Override
    public void onNextRequested() {
    }

    @Override
    public FragmentManager getChildFragmentManager() {
        // Gives the activity's support fragment manager to code that asks this presenter for a
        // child manager.
        return getSupportFragmentManager();
    }

    private void submitRegistration()
    {
        // fillData receives the view's own RegisterData, and the payer on the next line is built
        // from that same object after the call.
        registrationInvoiceView.fillData(registrationInvoiceView.getRegisterData());

        final ClientInvoicePayer clientInvoicePayer = new ClientInvoicePayer(registrationInvoiceView.getRegisterData());

        // The progress shown here is hidden in onComplete; the isFinishing checks skip UI work
        // once the activity is closing.
        showProgress();
        SelneRiaEngine.addInvoicePayer(clientInvoicePayer, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (isFinishing()) {
                    return;
                }

                // One toast covers both outcomes: true shows the success text and false shows the
                // failure text.
                Toast.makeText(SelectInvoicePayerActivity.this, result ? StringIds.payerAddSuccess : StringIds.payerAddFailure, Toast.LENGTH_SHORT).show();

                if (result) {
                    // Reloading makes the new payer appear in the lists so it can be selected; the
                    // form card's visibility is not changed.
                    loadInvoicePayers(objectId, paymentId);
                }
            }

            @Override
            public void onError(int flowType) {
                navigateToStep(flowType);
            }

            @Override
            public void onComplete() {
                if (isFinishing()) {
                    return;
                }

                hideProgress();
            }
        });
    }

    private void finishCancelled()
    {
        Intent returnIntent = new Intent();

        // 0 is the value of Activity.RESULT_CANCELED, and the empty intent carries no payer.
        setResult(0, returnIntent);

        supportFinishAfterTransition();
    }

    private void finishWithPayer(ClientInvoicePayer payer)
    {
        Intent returnIntent = new Intent();

        // The caller reads the chosen payer under this key; putExtra accepts it only as a
        // Serializable or Parcelable value.
        returnIntent.putExtra("SELECTED_PAYER_RESULT_KEY", payer);

        setResult(Activity.RESULT_OK, returnIntent);

        supportFinishAfterTransition();
    }

    private void loadInvoicePayers(Integer objectId, Integer paymentId) {
        showProgress();

        SelneRiaEngine.getInvoicePayers(objectId, paymentId, new ResultCallback<GetInvoicePayersResponse>() {
            @Override
            public void onSuccess(GetInvoicePayersResponse result) {
                if (isFinishing()) {
                    return;
                }

                invoicePayers = result.ClientInvoicePayers;

                showPayers(invoicePayers);
            }

            @Override
            public void onError(int propertyId) {
                if (isFinishing()) {
                    return;
                }

                navigateToStep(propertyId);
            }

            @Override
            public void onComplete() {
                if (isFinishing()) {
                    return;
                }

                hideProgress();
            }
        });
    }

    private void showPayers(ArrayList<ClientInvoicePayer> payers)
    {
        // Splits by isPrivate: for example, three payers with one private give a private list of
        // one and a public list of two, and a group with no payers hides its container.
        ArrayList<ClientInvoicePayer> privatePayers = new ArrayList<>();
        ArrayList<ClientInvoicePayer> publicPayers = new ArrayList<>();

        for (ClientInvoicePayer payer : payers) {
            if (payer.isPrivate()) {
                privatePayers.add(payer);
            }
            else {
                publicPayers.add(payer);
            }
        }

        if (privatePayers.size() > 0) {
            // A new adapter and layout manager are set on every load, replacing the previous list,
            // and each item gets a PayerItemListener, so a selection in either list finishes the
            // activity.
            PayerListAdapter privatePayersListAdapter = new PayerListAdapter(this, SelneRiaEngine.getUserData(), privatePayers, new PayerItemListener());
            LinearLayoutManager privateLinearLayoutManager = new LinearLayoutManager(this);

            privatePayersList.setLayoutManager(privateLinearLayoutManager);
            // Turning off state saving stops the list from being restored from old state; the data
            // always comes from the latest request.
            privatePayersList.setSaveEnabled(false);
            privatePayersList.setAdapter(privatePayersListAdapter);

            privatePayersContainer.setVisibility(View.VISIBLE);
        }
        else {
            privatePayersContainer.setVisibility(View.GONE);
        }

        if (publicPayers.size() > 0) {
            PayerListAdapter publicPayersListAdapter = new PayerListAdapter(this, SelneRiaEngine.getUserData(), publicPayers, new PayerItemListener());
            LinearLayoutManager publicLinearLayoutManager = new LinearLayoutManager(this);

            publicPayersList.setLayoutManager(publicLinearLayoutManager);
            publicPayersList.setSaveEnabled(false);
            publicPayersList.setAdapter(publicPayersListAdapter);

            publicPayersContainer.setVisibility(View.VISIBLE);
        }
        else {
            publicPayersContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Only selection has an effect: undo is refused, and replace, remove and item-action events do
     * nothing.
     */
    private class PayerItemListener implements ItemAdapter.ItemListener<ClientInvoicePayer> {
        @Override
        public boolean canUndo() {
            return false;
        }

        @Override
        public void onItemReplaced(ClientInvoicePayer fromItem, ClientInvoicePayer toItem) {
        }

        @Override
        public void onItemRemoved(ItemAdapter.ItemViewHolder holder, ClientInvoicePayer item, int adapterPosition) {
        }

        @Override
        public void onSelectionChanged(ItemAdapter.ItemViewHolder holder, ClientInvoicePayer item, ClientInvoicePayer selected) {
            // Returns the tapped item, not the previously selected one passed as the third
            // argument.
            finishWithPayer(item);
        }

        @Override
        public void onItemAction(ItemAdapter.ItemViewHolder holder, ClientInvoicePayer item, int adapterPosition) {
        }
    }
}

/*
 * Shows a single object offered for purchase, read from selectedObj, which start() passes through
 * putRentExtras. setupContent fills the text fields from that object and wires the damages and
 * contact buttons. When data is ready, onSelneRiaDataReady loads the image and fetches the known
 * damages, then shows the damages button only if that list is non-empty. The contact button opens
 * ContactPleaseActivity with request code 901, and an OK result from it also closes this screen.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import app.api.SelneRiaEngine;
import app.rental.ui2.RentStateController;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import callbacks.ResultCallback;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.KnownDamageList;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.view.ObjImageView;
import pl.cysavo.tools.ui.ProgressLayout;

import formatting.NumberFormats;

public class ObjToBuyActivity extends BaseTaxiActivity
{
    //region Fields
    private MaterialCardView card;
    private ObjImageView objImage;
    private TextView nameView;
    private TextView registrationView;
    private TextView modelView;
    private TextView productionYearView;
    private TextView odometerView;
    private TextView damagesView;
    private TextView catalogPriceView;
    private TextView askingPriceView;
    private ImageButton damagesButton;
    private MaterialButton contactButton;
    private KnownDamageList knownDamages;
    private ViewGroup container;
    //endregion

    //region Static factory methods && Startup
    public static void start(final Activity activity, final ClientObjDataExtended selectedObj)
    {
        final Intent intent = new Intent(activity, ObjToBuyActivity.class);
        // Only the selected object is passed; the other rent extras are null.
        putRentExtras(intent, null, selectedObj, null);
        activity.startActivity(intent);
    }
    //endregion

    //region Init & Events
    @Override
    protected RentStateController createRentController()
    {
        return null;
    }

    @Override
    protected void setupContent(final Bundle savedInstanceState)
    {
        super.setupContent(savedInstanceState);

        setContentView(LayoutIds.activity_obj_to_buy);

        setupToolbarNoDrawer(
                ViewIds.toolbar_layout_default,
                getString(StringIds.obj_to_buy_title),
                null,
                getPrimaryIconRes(),
                true,
                null,
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View v)
                    {
                        onBackPressed();
                    }
                }
        );

        this.card = findViewById(ViewIds.card);
        this.container = findViewById(ViewIds.container);
        this.objImage = findViewById(ViewIds.img);
        this.nameView = findViewById(ViewIds.name);
        // From here on selectedObj must be non-null, and CatalogPrice and AskingPrice must be
        // non-null because doubleValue() is called on them.
        this.nameView.setText(selectedObj.ObjName);
        this.registrationView = findViewById(ViewIds.registration);
        this.registrationView.setText(selectedObj.ObjRegistrationNumber);
        this.modelView = findViewById(ViewIds.model);
        this.modelView.setText(selectedObj.ObjModel);
        this.productionYearView = findViewById(ViewIds.year);
        // The year is converted to a String because TextView.setText(int) would treat the number
        // as a resource id.
        this.productionYearView.setText(String.valueOf(selectedObj.ObjProductionYear));
        this.odometerView = findViewById(ViewIds.odometer);
        // The odometer is shown as the number formatted by NUMBER_FORMAT, then a space, then the
        // unit string.
        this.odometerView.setText(NumberFormats.NUMBER_FORMAT.format(selectedObj.Odometer) + " " + getString(StringIds.odometer_unit));
        this.damagesView = findViewById(ViewIds.damages);
        this.damagesView.setText(selectedObj.Damages);
        this.catalogPriceView = findViewById(ViewIds.catalog_price);
        this.catalogPriceView.setText(NumberFormats.formatPrice(selectedObj.CatalogPrice.doubleValue()));
        this.askingPriceView = findViewById(ViewIds.asking_price);
        this.askingPriceView.setText(NumberFormats.formatPrice(selectedObj.AskingPrice.doubleValue()));

        this.damagesButton = findViewById(ViewIds.damages_button);
        this.damagesButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Passes whatever list the damages fetch in onSelneRiaDataReady stored, which is
                // null until a fetch succeeds.
                KnownDamagesActivity.Launcher.start(ObjToBuyActivity.this, knownDamages);
            }
        });

        this.contactButton = findViewById(ViewIds.contact_button);
        this.contactButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                // Request code 901 is matched in onActivityResult to close this screen after a
                // successful contact.
                ContactPleaseActivity.start(ObjToBuyActivity.this, 901, selectedObj);
            }
        });

        logObjToBuyShown(this.selectedObj);
    }
    //endregion

    //region Result handling
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK for request 901 finishes here; every other result goes to the base class.
        if(requestCode == 901 && resultCode == RESULT_OK)
        {
            supportFinishAfterTransition();
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    //endregion

    //region AsyncResultListener methods
    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData data, boolean forced)
    {
        super.onSelneRiaDataReady(data, forced);
        this.objImage.setData(this.selectedObj);

        // The progress overlay shown here is hidden in onFinished.
        showProgress();
        SelneRiaEngine.getKnownDamages(this.selectedObj.ObjId, new ResultCallback<KnownDamageList>()
        {
            @Override
            public void onSuccess(KnownDamageList result)
            {
                // A result that arrives while the screen is finishing is dropped, so knownDamages
                // keeps its earlier value.
                if(isFinishing())
                {
                    return;
                }

                knownDamages = result;
            }

            @Override
            public void onError(int error)
            {
                showError(error);
            }

            @Override
            public void onFinished()
            {
                // The button is visible only for a non-null, non-empty list. After an error on the
                // first load knownDamages is still null, so the button is hidden.
                damagesButton.setVisibility(knownDamages != null && knownDamages.size() > 0 ? View.VISIBLE : View.GONE);
                hideProgress();
            }
        });
    }
    //endregion

    //region Lifecycle methods
    @Override
    protected boolean hasRecData()
    {
        return false;
    }

    @Override
    public ProgressLayout getProgressLayout()
    {
        return findViewById(ViewIds.progress_overlay);
    }

    @Override
    protected FrameLayout getLoadingParent()
    {
        return null;
    }

    @Override
    protected boolean requiresLocation()
    {
        return false;
    }
    //endregion
}

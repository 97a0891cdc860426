/*
 * Lets the user pick a value for each parameter of the chosen coffee type and then starts
 * generation with those choices. Setup inflates the binding and adds one parameter view per type
 * returned by the params helper. The action button gathers the current selections from those views
 * and hands them to the generation screen together with the object id and coffee type.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewGroupKt;

import databinding.ProgressToolbarBinding;

import java.util.Iterator;

import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeParameters;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.MakeCoffeeParametersHelper;
import pl.cysavo.pda.android.alttaxishared.views.CoffeeParameterView;
import pl.cysavo.tools.ui.ProgressLayout;

import pl.cysavo.pda.android.easyshare.R;

import kotlin.sequences.SequencesKt;

public final class CoffeeParamsActivity extends CoffeeActivity {

    @Nullable
    private ProgressToolbarBinding binding;

    @Override
    protected void setupContent(@Nullable final Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        // The binding must be assigned here before any getBinding call, because getBinding asserts
        // it is non-null.
        binding = ProgressToolbarBinding.inflate(getLayoutInflater());
        setContentView(getBinding().getRoot());
        setupToolbarNoDrawer(R.id.toolbar, getString(R.string.make_coffee_title2), null, R.drawable.ic_back_arrow, false, null, v -> onBackPressed());
        getBinding().actionButton.setOnClickListener(view -> {
            // This screen closes first, then the generation screen is launched; collectParameters
            // reads the views at click time, so the latest selections are sent.
            finish();
            CoffeeGenerationActivity.Companion.launch(this, getObjectId(), getCoffeeType().getValue(), collectParameters());
        });

        final Iterable<CoffeeParameters.Type> list = MakeCoffeeParametersHelper.getInstance().GetParams(getCoffeeType());
        for (final CoffeeParameters.Type type : list) {
            final CoffeeParameterView view = new CoffeeParameterView(this, type, 2, 4);
            getBinding().contentLayout.addView(view);
        }
        getBinding().contentScrollView.setVisibility(android.view.View.GONE);
    }

    @NonNull
    final public CoffeeParameters collectParameters() {
        final CoffeeParameters parameters = new CoffeeParameters();
        // Every child of contentLayout is cast to CoffeeParameterView, so adding any other view
        // type to this layout would make the loop throw.
        for (final Iterator<CoffeeParameterView> iterator = SequencesKt.map(ViewGroupKt.getChildren(getBinding().contentLayout), CoffeeParamViewCaster.instance).iterator(); iterator.hasNext(); ) {
            final CoffeeParameterView view = iterator.next();
            // Each view writes only the field matching its type; fields for types that have no
            // view keep CoffeeParameters' default values.
            if (view.getParameter() == CoffeeParameters.Type.Beans)
                parameters.Beans = view.getSelectedValue();
            else if (view.getParameter() == CoffeeParameters.Type.Chocolate)
                parameters.Chocolate = view.getSelectedValue();
            else if (view.getParameter() == CoffeeParameters.Type.Milk)
                parameters.Milk = view.getSelectedValue();
            else if (view.getParameter() == CoffeeParameters.Type.Sugar)
                parameters.Sugar = view.getSelectedValue();
            else if (view.getParameter() == CoffeeParameters.Type.Temperature)
                parameters.Temperature = view.getSelectedValue();
            else if (view.getParameter() == CoffeeParameters.Type.Volume)
                parameters.Volume = view.getSelectedValue();
            else if (view.getParameter() == CoffeeParameters.Type.Water)
                parameters.Water = view.getSelectedValue();
        }
        return parameters;
    }

    @NonNull
    private ProgressToolbarBinding getBinding() {
        // The assert is checked only when assertions are enabled; otherwise a null binding is
        // returned as is.
        assert binding != null;
        return binding;
    }

    @NonNull
    @Override
    public ProgressLayout getProgressLayout() {
        return getBinding().progressLayout;
    }
}

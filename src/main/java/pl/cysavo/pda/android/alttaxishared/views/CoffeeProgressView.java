/*
 * Shows the progress of a coffee order as a card with an image, title, message and confirm button,
 * inflated through CardBinding. updateProgress maps an integer to those views: 0 to 100 means
 * progress, and negative values carry an error code as their absolute value. Clicks on the card
 * button are passed to an optional OnConfirmedListener.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import databinding.CardBinding;

import kotlin.jvm.internal.Intrinsics;

import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeHelper;

import app.res.DrawableIds;
import app.res.StringIds;

public final class CoffeeProgressView extends FrameLayout {

    public final OnConfirmedListener getOnConfirmedListener() {
        return this.onConfirmedListener;
    }

    public final void setOnConfirmedListener(OnConfirmedListener onConfirmedListener) {
        this.onConfirmedListener = onConfirmedListener;
    }

    private CardBinding binding;
    private OnConfirmedListener onConfirmedListener;

    public CoffeeProgressView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        this.setupView();
    }

    private final void setupView() {
        this.binding = CardBinding.inflate(LayoutInflater.from(this.getContext()));
        this.addView(this.getBinding().getRoot());
        // Every click goes through the static onConfirmClicked, which reads the listener at click
        // time, so a listener set later still takes effect.
        this.getBinding().cardButton.setOnClickListener(view -> onConfirmClicked(this, view));
    }

    /**
     * The image advances in steps of 20. For example, 45 shows coffeeProgress40, 100 or more shows
     * coffeeProgress100, and any negative value shows the error image.
     */
    public final void updateProgress(int progress) {
        getBinding().cardImage.setImageResource(progress < 0 ? DrawableIds.coffeeProgressError : (progress < 20 ? DrawableIds.coffeeProgress0 : (progress < 40 ? DrawableIds.coffeeProgress20 : (progress < 60 ? DrawableIds.coffeeProgress40 : (progress < 80 ? DrawableIds.coffeeProgress60 : (progress < 100 ? DrawableIds.coffeeProgress80 : DrawableIds.coffeeProgress100))))));
        getBinding().cardMessage.setText(progress == 100 ? getContext().getString(StringIds.coffeeReady) : (progress < 0 ? getContext().getString(StringIds.coffeeError) + " " + (-progress) : getContext().getString(StringIds.coffeeInProgress)));
        // The title is VISIBLE (0) only at exactly 100; otherwise it is GONE (8).
        getBinding().cardTitle.setVisibility(progress == 100 ? 0 : 8);
        // The button is VISIBLE at 100 and for negative values other than -13. For example, -13
        // hides it while -5 shows it, and every value from 0 to 99 hides it.
        getBinding().cardButton.setVisibility(progress != 100 && (progress >= 0 || progress == -13) ? 8 : 0);
        // This second setText replaces the text set two lines above with a string resource:
        // coffeeReady at 100, otherwise coffeeInProgress.
        getBinding().cardMessage.setText(progress == 100 ? StringIds.coffeeReady : StringIds.coffeeInProgress);
        // For a negative progress the message is replaced a third time with "Błąd: " followed by
        // the error code that CoffeeHelper maps from the absolute value.
        if (progress < 0) {
            TextView subtitle = getBinding().cardMessage;
            CoffeeHelper.ErrorCodes errorCode = CoffeeHelper.getErrorCode(-progress);
            subtitle.setText(Intrinsics.stringPlus("Błąd: ", errorCode));
        }

    }

    /**
     * Does nothing when no listener is set; the clicked view is not used.
     */
    private static final void onConfirmClicked(CoffeeProgressView progressView, View view) {
        CoffeeProgressView.OnConfirmedListener listener = progressView.onConfirmedListener;
        if (listener != null) {
            listener.onConfirmed();
        }

    }

    /**
     * checkNotNull throws if the binding is missing; it is set in setupView from the constructor,
     * so it is present for any constructed view.
     */
    private final CardBinding getBinding() {
        CardBinding binding = this.binding;
        Intrinsics.checkNotNull(binding);
        return binding;
    }

    public interface OnConfirmedListener {

        void onConfirmed();
    }
}

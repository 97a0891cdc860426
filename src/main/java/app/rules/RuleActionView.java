/*
 * A frame view that shows one rule action as a title, an icon and a background. The inner layout
 * is inflated once in the constructor, and bind then fills it in and can be called again to reuse
 * the view. The background drawable is picked from the action type and the highlight flag passed
 * to bind.
 */
package app.rules;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;

import pl.garbevio.m.comboclientmobile.model.ClientRuleAction;

public class RuleActionView extends FrameLayout {

    private TextView titleView;
    private ImageView iconView;
    private FrameLayout backgroundView;

    private boolean isHighlighted;

    public RuleActionView(Context context, boolean isHighlighted) {
        super(context);
        this.isHighlighted = isHighlighted;

        initViews();
    }

    /**
     * Inflates with no parent and then adds the result as this frame's only child, so the lookups
     * below search that inflated layout.
     */
    private void initViews() {
        addView(View.inflate(getContext(), LayoutIds.view_rule_action, null));

        titleView = findViewById(ViewIds.rule_title);
        iconView = findViewById(ViewIds.rule_icon);
        backgroundView = findViewById(ViewIds.rule_background);
    }

    /**
     * The isHighlighted argument, not the field set in the constructor, picks between the normal
     * and highlighted drawables.
     */
    public void bind(String title, int icon, ClientRuleAction action, boolean isHighlighted) {
        titleView.setText(title);

        // Icons of 0 or below are skipped, so a reused view keeps its previous icon.
        if (icon > 0)
            iconView.setImageResource(icon);

        switch (action) {
            case None:
                backgroundView.setBackgroundResource(isHighlighted
                        ? DrawableIds.bg_rule_none_highlighted : DrawableIds.bg_rule_none);
                break;

            case Alarm:
                backgroundView.setBackgroundResource(isHighlighted
                        ? DrawableIds.bg_rule_alarm_highlighted : DrawableIds.bg_rule_alarm);
                break;

            case Warning:
                backgroundView.setBackgroundResource(isHighlighted
                        ? DrawableIds.bg_rule_warning_highlighted : DrawableIds.bg_rule_warning);
                break;

            case Virtual:
                backgroundView.setBackgroundResource(isHighlighted
                        ? DrawableIds.bg_rule_virtual_highlighted : DrawableIds.bg_rule_virtual);
                break;

            // Any other action leaves the current background unchanged.
            default:
                break;
        }
    }
}

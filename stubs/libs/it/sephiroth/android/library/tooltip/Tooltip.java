// Stand-in for the target tooltip library (it.sephiroth.android.library.tooltip), which no Maven registry here serves.
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A text popup anchored to a view, on the side the gravity names. It closes after the close
 * policy's timeout, or on a touch inside or outside it as the policy says.
 */
public final class Tooltip {
    private Tooltip() {
    }

    public enum Gravity {
        LEFT, RIGHT, TOP, BOTTOM, CENTER
    }

    /** What a touch does: close the tooltip, and whether the touch is consumed. */
    public static class ClosePolicy {
        boolean insideClose, insideConsume, outsideClose, outsideConsume;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            insideClose = close;
            insideConsume = consume;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outsideClose = close;
            outsideConsume = consume;
            return this;
        }
    }

    /** The floating (bobbing) animation of a shown tooltip; the stand-in draws it still. */
    public static class AnimationBuilder {
        public static final AnimationBuilder DEFAULT = new AnimationBuilder();
    }

    public interface Callback {
        void onTooltipClose(TooltipView tooltip, boolean fromUser, boolean containsAction);

        void onTooltipFailedToShow(TooltipView tooltip);

        void onTooltipShown(TooltipView tooltip);

        void onTooltipHidden(TooltipView tooltip);
    }

    public interface TooltipView {
        void show();

        void hide();

        void setText(CharSequence text);

        boolean isShown();
    }

    public static class Builder {
        final int id;
        View anchor;
        Gravity gravity = Gravity.BOTTOM;
        ClosePolicy closePolicy = new ClosePolicy().insidePolicy(true, false).outsidePolicy(true, false);
        long showDuration;
        CharSequence text;
        Callback callback;
        boolean arrow = true;
        boolean overlay;
        int styleId;
        AnimationBuilder animation;

        public Builder(int id) {
            this.id = id;
        }

        public Builder anchor(View view, Gravity gravity) {
            this.anchor = view;
            this.gravity = gravity;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long showDuration) {
            this.closePolicy = policy;
            this.showDuration = showDuration;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder withCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            this.arrow = arrow;
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            this.overlay = overlay;
            return this;
        }

        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder floatingAnimation(AnimationBuilder animation) {
            this.animation = animation;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static TooltipView make(Context context, Builder builder) {
        return new PopupTooltip(context, builder);
    }

    private static class PopupTooltip implements TooltipView {
        private final Builder builder;
        private final TextView textView;
        private final PopupWindow popup;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean closedByUser;
        private final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };

        PopupTooltip(Context context, Builder builder) {
            this.builder = builder;
            Context themed = builder.styleId != 0 ? new ContextThemeWrapper(context, builder.styleId) : context;
            textView = new TextView(themed);
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(pad, pad, pad, pad);
            textView.setTextColor(0xFFFFFFFF);
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xE0303030);
            background.setCornerRadius(pad);
            textView.setBackground(background);
            textView.setText(builder.text);
            popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setBackgroundDrawable(new ColorDrawable(0));
            popup.setOutsideTouchable(builder.closePolicy.outsideClose);
            popup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        if (PopupTooltip.this.builder.closePolicy.outsideClose) {
                            closedByUser = true;
                            hide();
                        }
                        return PopupTooltip.this.builder.closePolicy.outsideConsume;
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP && PopupTooltip.this.builder.closePolicy.insideClose) {
                        closedByUser = true;
                        hide();
                        return PopupTooltip.this.builder.closePolicy.insideConsume;
                    }
                    return false;
                }
            });
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    handler.removeCallbacks(timeout);
                    Callback callback = PopupTooltip.this.builder.callback;
                    if (callback != null) {
                        callback.onTooltipClose(PopupTooltip.this, closedByUser, closedByUser);
                        callback.onTooltipHidden(PopupTooltip.this);
                    }
                }
            });
        }

        @Override
        public void setText(CharSequence text) {
            builder.text = text;
            textView.setText(text);
        }

        @Override
        public boolean isShown() {
            return popup.isShowing();
        }

        @Override
        public void show() {
            View anchor = builder.anchor;
            if (popup.isShowing())
                return;
            if (anchor == null || anchor.getWindowToken() == null) {
                if (builder.callback != null)
                    builder.callback.onTooltipFailedToShow(this);
                return;
            }
            closedByUser = false;
            textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int w = textView.getMeasuredWidth(), h = textView.getMeasuredHeight();
            int xoff = 0, yoff = 0;
            switch (builder.gravity) {
                case TOP:
                    xoff = (anchor.getWidth() - w) / 2;
                    yoff = -anchor.getHeight() - h;
                    break;
                case BOTTOM:
                    xoff = (anchor.getWidth() - w) / 2;
                    break;
                case LEFT:
                    xoff = -w;
                    yoff = -(anchor.getHeight() + h) / 2;
                    break;
                case RIGHT:
                    xoff = anchor.getWidth();
                    yoff = -(anchor.getHeight() + h) / 2;
                    break;
                case CENTER:
                    xoff = (anchor.getWidth() - w) / 2;
                    yoff = -(anchor.getHeight() + h) / 2;
                    break;
            }
            popup.showAsDropDown(anchor, xoff, yoff);
            if (builder.callback != null)
                builder.callback.onTooltipShown(this);
            if (builder.showDuration > 0)
                handler.postDelayed(timeout, builder.showDuration);
        }

        @Override
        public void hide() {
            handler.removeCallbacks(timeout);
            if (popup.isShowing())
                popup.dismiss();
        }
    }
}

/*
 * Base for one step of a registration form. A subclass supplies the layout, binds its widgets and
 * reports validity and changes. This class inflates that layout in the constructor and wires an
 * editor action on the chosen text field to the listener's onActionDone. The host passes itself in
 * through setContainer and receives notifyDone and notifyDataChanged through it. Data arrives
 * through setFormData, restoreData or bindData, and update mode is stored here and then handed to
 * the subclass through setIsUpdateModeInner.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;

import pl.cysavo.pda.android.alttaxishared.data.RegisterData;

public abstract class RegisterFormView extends FrameLayout {

    protected boolean updateMode;
    protected Object formData;
    protected RegisterData registerData;
    protected RegisterFormListener registerListener;

    public interface RegisterFormListener {
        void onNextRequested();
        FragmentManager getChildFragmentManager();
        boolean isFinishing();
        void showProgress(String progressActionName);
        void hideProgress(String progressActionName);
        void onDataChanged();
        void onActionDone();

        void navigateToStep(int step);

        void scrollToView(View view);
    }

    public RegisterFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Runs from both constructors, so getLayoutResId, bindViews and getEditTextForActionDone are
     * called before subclass field initializers and constructor bodies run; implementations must
     * not depend on state set there. A null from getEditTextForActionDone leaves the view without
     * an editor listener.
     */
    private void initView() {
        View view = View.inflate(getContext(), getLayoutResId(), null);
        addView(view);
        bindViews(view);
        TextView et = getEditTextForActionDone();
        if(et != null) {
            et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    // A null event comes from an IME action such as Done, which submits if allowed
                    // and is consumed. With a key event, only the down press without Shift
                    // submits, but both down and up are consumed so the up press reaches no other
                    // handler. Shift+Enter returns false and is left to the field.
                    if (keyEvent != null) {
                        if (!keyEvent.isShiftPressed()) {  // the user is done typing.
                            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && canSubmitOnDone()) {
                                notifyDone();
                            }
                            return true; // consume.
                        }
                    } else {
                        if(canSubmitOnDone()) {
                            notifyDone();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Both notifiers do nothing until setContainer has supplied a listener.
     */
    protected void notifyDone() {
        if(registerListener != null) {
            registerListener.onActionDone();
        }
    }

    protected void notifyDataChanged() {
        if(registerListener != null) {
            registerListener.onDataChanged();
        }
    }

    protected abstract int getLayoutResId();
    protected abstract void bindViews(View view);
    public abstract void fillData(RegisterData registerData);
    public abstract boolean isDataChanged();
    public abstract boolean isValid();

    public abstract boolean canSubmitOnDone();

    public abstract long getDataChangeMask();

    protected abstract EditText getEditTextForActionDone();

    public RegisterData getRegisterData() {
        return registerData;
    }

    /**
     * The base ignores savedInstanceState and only stores the data; subclasses that keep widget
     * state override this.
     */
    public void restoreData(final RegisterData registerData, Object formData, Bundle savedInstanceState) {
        setFormData(registerData, formData);
    }

    /**
     * A null registerData leaves the widgets as they are instead of calling fillData.
     */
    public void bindData(RegisterData registerData, Bundle savedInstanceState) {
        if(registerData != null) {
            fillData(registerData);
        }
    }

    public RegisterFormView(Context context) {
        super(context);
        initView();
    }

    public boolean isUpdateMode() {
        return updateMode;
    }

    public void setFormData(RegisterData registerData, Object formData) {
        this.registerData = registerData;
        this.formData = formData;
    }

    /**
     * A null property counts as empty: an empty field against null is unchanged, while "a" against
     * null is changed. The layout must hold an EditText.
     */
    protected boolean isFieldChanged(TextInputLayout layout, String propertyData) {
        String inView = layout.getEditText().getText().toString();
        return !inView.equals(propertyData != null ? propertyData : "");
    }

    protected abstract void setIsUpdateModeInner(boolean updateMode);

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    public void setContainer(RegisterFormListener registerListener) {
        this.registerListener = registerListener;
    }

    /**
     * The field is written before the hook, so setIsUpdateModeInner can call isUpdateMode and see
     * the new value.
     */
    public void setIsUpdateMode(boolean isUpdateMode) {
        this.updateMode = isUpdateMode;
        setIsUpdateModeInner(isUpdateMode);
    }
}

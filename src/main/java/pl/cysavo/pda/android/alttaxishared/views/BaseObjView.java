/*
 * Abstract FrameLayout base for views that show one ClientObjDataExtended object with its
 * ClientSimpleCompanyData. setData stores both in protected fields, and setListener stores a
 * listener, for subclasses to read. The two button-id hooks return -1 unless a subclass overrides
 * them.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.widget.FrameLayout;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;

public abstract class BaseObjView extends FrameLayout
{
    /**
     * Declares no methods, so holders of it can only store it and pass it along through
     * setListener.
     */
    public interface ObjViewListener
    {

    }

    protected ClientObjDataExtended obj;
    protected ClientSimpleCompanyData company;
    protected ObjViewListener listener;

    protected abstract int getLayoutResId();

    public ClientObjDataExtended getObj() {
        return obj;
    }

    public void setData(ClientObjDataExtended obj, ClientSimpleCompanyData company)
    {
        this.obj = obj;
        this.company = company;
    }

    public void setListener(BaseObjView.ObjViewListener objViewListener)
    {
        listener = objViewListener;
    }

    protected int getEstimatedCostButtonId()
    {
        return -1;
    }

    protected int getReserveButtonId()
    {
        return -1;
    }

    protected BaseObjView()
    {
        super(null);
    }

}

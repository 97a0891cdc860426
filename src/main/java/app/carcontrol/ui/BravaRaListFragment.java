/*
 * Shows BravaRaData records through the presenter base class, building each row presenter as a
 * ClientRecordHolder that receives the client list stored here.
 */
package app.carcontrol.ui;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.async.ItemAdapter;
import app.clientlist.ClientRecordHolder;
import app.res.LayoutIds;
import java.util.List;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.garbevio.m.comboclientmobile.model.BravaRaData;

public class BravaRaListFragment extends PresenterFragment<BravaRaData>
{
	private List<ClientObjDataExtended> clients;

	public void setClients(List<ClientObjDataExtended> clientList)
	{
		clients = clientList;
	}

	@Override
	protected int getLayoutRes()
	{
		return LayoutIds.layoutBravaRaList;
	}

	@Override
	protected ItemAdapter.ItemViewHolder<BravaRaData> createPresenter(Context context, FragmentManager lifecycleOwner,
		View view, ItemAdapter.ItemCallback<BravaRaData> handler)
	{
		// The client list is read when the presenter is built, so setClients must come first; a
		// later setClients only changes this field and does not reach a holder that already
		// exists.
		return new ClientRecordHolder(context, view, false, 0, clients, handler);
	}
}

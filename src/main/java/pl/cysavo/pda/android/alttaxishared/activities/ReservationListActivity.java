/*
 * Lists the user's reservations grouped by calendar day, with one ReservationListView per day in
 * date order and each day's items sorted by start time. When the base activity reports a new
 * reservation list, showReservations updates the header status icon and defers the rebuild through
 * runWhenReady, which then reads the list from the rent controller instead of using the reported
 * one. Opening an item launches ReservationDetailsActivity, selecting one navigates to the main
 * screen with it, and the floating button starts a new reservation there. Whether that button is
 * offered depends on the loaded groups.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import app.api.SelneRiaEngine;
import app.base2.BaseApplication;
import databinding.FabListBinding;
import app.res.LayoutIds;
import app.res.StringIds;
import app.async.ItemAdapter;
import app.rental.ui2.NotifyingRentController;
import app.rental.ui2.RentFlowController;
import app.beacons.SessionManager;

import kotlin.NotImplementedError;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationDataExtended;
import pl.cysavo.pda.android.alttaxishared.data.ReservationList;
import pl.cysavo.pda.android.alttaxishared.views.ReservationListView;
import res.RentStatus;
import pl.cysavo.pda.android.shared.activities.BaseComboActivity;
import pl.cysavo.tools.ui.ProgressLayout;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleGroupData;

public final class ReservationListActivity extends NavigationDrawerActivity {
	private FabListBinding binding;

	@Override
	protected boolean requiresLocation() {
		return false;
	}

	@Override
	protected RentFlowController createRentController() {
		return new NotifyingRentController(this, this);
	}

	@Override
	public ProgressLayout getProgressLayout() {
		return binding.progressLayout;
	}

	@Override
	protected void refreshHeader(int batteryIconRes) {
		super.refreshHeader(batteryIconRes);
	}

	@Override
	protected int getLayoutResId() {
		return LayoutIds.reservationList;
	}

	@Override
	protected int getMenuResId() {
		return -1;
	}

	@Override
	protected int getTitleResId() {
		return StringIds.reservations;
	}

	@Override
	protected int getNavigationIconResId() {
		// When this activity is the app's main activity it shows the quaternary icon, otherwise
		// the primary one.
		return Intrinsics.areEqual(BaseApplication.getInstance2().getMainActivityClass(), ReservationListActivity.class) ? getQuaternaryIconRes() : getPrimaryIconRes();
	}

	@Override
	protected void inflateContent(ViewGroup viewGroup) {
		binding = FabListBinding.inflate(getLayoutInflater());
		viewGroup.addView(binding.getRoot());
	}

	@Override
	protected void setupContent2(Bundle savedInstanceState) {
		binding.fab.setOnClickListener(view -> startNewReservation(ReservationListActivity.this, view));
	}

	private void showReservations2(final ReservationList reservations) {
		// A null or empty list clears the day lists and shows the bottom layout instead.
		if (reservations == null || reservations.isEmpty()) {
			binding.listLayout.removeAllViews();
			binding.bottomLayout.setVisibility(View.VISIBLE);
		} else {
			binding.listLayout.removeAllViews();
			binding.bottomLayout.setVisibility(View.GONE);

			// Each entry is wrapped in ReservationDataExtended with its object; the comparator
			// casts to that type, so unwrapped entries could not be sorted.
			HashMap<Integer, ArrayList<ReservationData>> dayToData = new HashMap<>();
			for (ReservationData reservationData : reservations) {
				if (!dayToData.containsKey(dayKey(reservationData.StartTime))) {
					dayToData.put(dayKey(reservationData.StartTime), new ArrayList<ReservationData>());
				}

				dayToData.get(dayKey(reservationData.StartTime)).add(new ReservationDataExtended(reservationData, getObject(reservationData.ObjId)));
			}

			ArrayList<Integer> days = new ArrayList<>(dayToData.keySet());
			// Keys grow with the date because the day of the year never reaches 1000: day 365 of
			// year Y gives Y*1000+365, which is below day 1 of year Y+1 at (Y+1)*1000+1.
			Collections.sort(days);

			for (int day: days) {
				ArrayList<ReservationData> reservationDataList = dayToData.get(day);
				// A day with a single entry needs no sort.
				if (reservationDataList.size() > 1) {
					Collections.sort(reservationDataList, new ReservationStartComparator());
				}

				ReservationListView reservationListView = new ReservationListView(this, new ItemAdapter.ItemListener<ReservationData>() {
					@Override
					public void onItemRemoved(ItemAdapter.ItemViewHolder<ReservationData> uvh, ReservationData removedObj, int itemPosition) {
					}
					@Override
					public void onItemReplaced(ReservationData removedObj, ReservationData replacementObj) {
					}
					@Override
					public void onItemAction(ItemAdapter.ItemViewHolder<ReservationData> uvh, ReservationData obj, int actionId) {
						// Action 1 opens the details screen; other action ids are ignored.
						switch (actionId) {
							case 1:
								onItemOpened(ReservationListActivity.this, obj);
								break;
						}
					}
					@Override
					public void onSelectionChanged(ItemAdapter.ItemViewHolder<ReservationData> uvh, ReservationData newSelectedObj, ReservationData previousSelectedObj) {
						onItemSelected(ReservationListActivity.this, newSelectedObj);
					}
					@Override
					public boolean canUndo() {
						return false;
					}
				});
				reservationListView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				binding.listLayout.addView(reservationListView);
				reservationListView.setReservations(reservationDataList);
			}
		}
	}

	private void openReservationDetails(ReservationData reservationData) {
		ReservationDetailsActivity.launch(this, reservationData, SessionManager.getInstance().getObj(reservationData.ObjId), SessionManager.getInstance().getObj(reservationData.MasterObjId));
	}

	@Override
	public void showReservations(final ReservationList reservations) {
		// The icon comes from the reported list, while the views are rebuilt later from the rent
		// controller's list once the activity is ready.
		refreshHeader(getReservationStatusIcon(reservations));

		runWhenReady(() -> ReservationListActivity.reloadReservations(ReservationListActivity.this));
	}

	@Override
	protected void onSelneRiaDataLoaded(SelneRiaExtendedData extendedData, boolean initializing) {
		// The hint text follows the user's reservation type.
		binding.infoText.setText(SelneRiaEngine.getUserData().ReservationType == ReservationData.ReservationTypes.WithRelocation.getValue() ? StringIds.newReservationWithRelocation : StringIds.newReservation);

		boolean hasDestination = false;
		// The button is offered if at least one group supports reservations from the mobile
		// application, and the hint text is shown and hidden together with it.
		for (ClientSimpleGroupData groupData : getGroups()) {
			if (groupData.supportsReservationFromMobileApplication()) {
				hasDestination = true;
				break;
			}
		}

		binding.fab.setVisibility(hasDestination ? View.VISIBLE : View.GONE);
		binding.infoText.setVisibility(binding.fab.getVisibility());
	}

	@Override
	protected void onMenuButtonClicked() {
		// Only as the main activity does the button keep the inherited behaviour; otherwise it
		// closes this screen with RESULT_CANCELED.
		if (Intrinsics.areEqual(BaseApplication.getInstance2().getMainActivityClass(), ReservationListActivity.class)) {
			super.onMenuButtonClicked();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		throw new NotImplementedError("An operation is not implemented: " + "Not yet implemented");
	}

	// Same priority as getRentListStatus, for a reservation list: CORPORATE beats ACTIVE, which beats
	// RESERVED, and a null list gives NONE.
	private int getReservationStatusIcon(ReservationList reservations) {
		int status = RentStatus.NONE;

		if (reservations != null) {
			if (reservations.isActiveCorporateUsage() || reservations.isCorporateReservationConsumed()) {
				status = RentStatus.CORPORATE;
			} else if (reservations.isActiveUsage() || reservations.isReservationConsumed()) {
				status = RentStatus.ACTIVE;
			} else if (reservations.isObjReservedState(true)) {
				status = RentStatus.RESERVED;
			}
		}

		return status;
	}

	// Key under which reservations are grouped into one list
	private int dayKey(DateTime dateTime) {
		// Groups are keyed and ordered by the year followed by the day of the year.
		return dateTime.getYear() * 1000 + dateTime.getDayOfYear();
	}

	private static void reloadReservations(ReservationListActivity reservationListActivity) {
		// Reads the current list from the rent controller rather than taking one as an argument.
		reservationListActivity.showReservations2(reservationListActivity.getRentController().getReservationList());
	}

	public static void onItemSelected(ReservationListActivity reservationListActivity, ReservationData newSelectedObj) {
		reservationListActivity.selectReservation(newSelectedObj);
	}

	public static void onItemOpened(ReservationListActivity reservationListActivity, ReservationData obj) {
		reservationListActivity.openReservationDetails(obj);
	}

	private static void startNewReservation(ReservationListActivity reservationListActivity, View it) {
		// The main screen is opened with TRUE, whereas selecting an item passes the reservation to
		// the same navigateToMain.
		reservationListActivity.navigateToMain(Boolean.TRUE);
	}

	private void selectReservation(ReservationData reservationData) {
		navigateToMain(reservationData);
	}

	@Override
	protected boolean hasRecData() {
		return false;
	}

	@Override
	public BaseComboActivity.CarControlConnection getRentStatusView() {
		return null;
	}

	@Override
	protected ProgressLayout getLoadingParent() {
		return getProgressLayout();
	}

}

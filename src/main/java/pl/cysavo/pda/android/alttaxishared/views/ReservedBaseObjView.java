/*
 * Renders one reserved vehicle as a card. It shows the vehicle and master object names, approval
 * and rental status, reservation type, address, lock state, start and stop times, an image, fuel
 * or range, and an action button. The constructor runs initViews, which inflates the layout and
 * caches its child views in fields. bindData fills those views from a RentData, the object's
 * extended data, its master object and its input state, and stores the RentData so the action
 * button can hand it to the ActionListener. setStatusColors recolors the time and lock texts and
 * the button tint independently of bindData.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;

import app.adapter.ReservationAdapter;
import app.base2.BaseApplication;

import com.google.android.material.button.MaterialButton;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import pl.cysavo.pda.android.shared.view.ObjImageView;
import pl.cysavo.tools.date.DateHelper;
import pl.garbevio.m.comboclientmobile.model.ClientCostData;
import pl.garbevio.m.comboclientmobile.model.BravaRaData;

public class ReservedBaseObjView extends FrameLayout {

	private TextView objNameView;
	private TextView addressView;
	private ObjImageView objImageView;
	private TextView otherObjNameView;
	private TextView approvalStatusView;
	private TextView reservationTypeView;
	private TextView rentalStatusView;
	private MaterialButton actionButton;
	private View contentView;
	private TextView startTimeView;
	private TextView stopTimeView;
	private TextView lockStateView;
	private AppCompatImageView fuelIconView;
	private View slidingView;
	private TextView fuelValueView;
	private LinearLayoutCompat fuelLayout;
	/**
	 * The Context given to the constructor; the fuel code in bindData uses it for resources and
	 * strings.
	 */
	private Context context;

	public interface ActionListener {
		public void onActionSelected(RentData rentData);
	}
	private ActionListener actionListener;
	/**
	 * Set by bindData; before the first bind a button click passes null to the listener.
	 */
	private RentData rentData;

	public ReservedBaseObjView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		View rootView = inflate(getContext(), LayoutIds.view_reserved_base_obj, null);
		addView(rootView);
		contentView = rootView.findViewById(ViewIds.content);
		objNameView = (TextView) rootView.findViewById(ViewIds.obj_name);
		fuelLayout = (LinearLayoutCompat) rootView.findViewById(ViewIds.fuel_layout);
		addressView = (TextView) rootView.findViewById(ViewIds.address);
		lockStateView = (TextView) rootView.findViewById(ViewIds.lock_state);
		otherObjNameView = (TextView) rootView.findViewById(ViewIds.master_obj_name);
		approvalStatusView = (TextView) rootView.findViewById(ViewIds.approval_status);
		rentalStatusView = (TextView) rootView.findViewById(ViewIds.rental_status);
		reservationTypeView = (TextView) rootView.findViewById(ViewIds.reservation_type);
		startTimeView = (TextView) rootView.findViewById(ViewIds.start_time);
		stopTimeView = (TextView) rootView.findViewById(ViewIds.stop_time);
		objImageView = (ObjImageView) rootView.findViewById(ViewIds.obj_image);
		actionButton = (MaterialButton) rootView.findViewById(ViewIds.action_button);
		// Clicks are ignored while no ActionListener is registered.
		actionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					actionListener.onActionSelected(rentData);
				}
			}
		});
		slidingView = rootView.findViewById(ViewIds.sliding_view);
		fuelValueView = (TextView) rootView.findViewById(ViewIds.fuel_value);
		fuelIconView = (AppCompatImageView) rootView.findViewById(ViewIds.fuel_icon);
	}

	public void setStatusColors(int colorId, int lockStateColor) {
		startTimeView.setTextColor(colorId);
		stopTimeView.setTextColor(colorId);
		lockStateView.setTextColor(lockStateColor);
		// ColorStateList takes the first entry whose state set matches, so an enabled button gets
		// colorId and a disabled one gets the button_disabled color.
		int[][] states = new int[][]{
			new int[]{android.R.attr.state_enabled}, // enabled
			new int[]{-android.R.attr.state_enabled}, // disabled
			new int[]{-android.R.attr.state_checked}, // unchecked
			new int[]{android.R.attr.state_pressed}  // pressed
		};

		// Parallel to states: each color applies to the state set at the same position.
		int[] colors = new int[]{
			colorId,
			getContext().getResources().getColor(ColorIds.button_disabled),
			colorId,
			colorId
		};

		ColorStateList colorStateList = new ColorStateList(states, colors);
		actionButton.setBackgroundTintList(colorStateList);
	}

	/**
	 * rentData and objData are dereferenced and must not be null; a null masterObjData shows "?"
	 * and a null objInputStateData clears the lock text.
	 */
	public void bindData(RentData rentData,
						 ClientObjDataExtended objData,
						 ClientObjDataExtended masterObjData,
						 ObjInputStateData objInputStateData,
						 boolean showLocks)
	{
		// Cache current item:
		this.rentData = rentData;

		objNameView.setText(objData.ObjName);
		otherObjNameView.setText(masterObjData != null ? masterObjData.ObjName : "?");
		approvalStatusView.setText(ReservationAdapter.ReservationViewHolder.textForApproval(
			rentData.ReservationApprovalStatus));
		approvalStatusView.setTextColor(
			ReservationAdapter.ReservationViewHolder.colorForApproval(getContext(), rentData.ReservationApprovalStatus));
		// INVISIBLE rather than GONE, so the approval text keeps its space in the layout when
		// hidden.
		approvalStatusView.setVisibility(rentData.hasValidApprovalStatus()
				? View.VISIBLE
				: View.INVISIBLE);

		// Without a corporate rent for this object, the default reservation-type string is shown
		// instead of the text derived from rentData.
		if (BaseApplication.getInstance2().hasCorporateRentForObj(objData.ObjId)) {
			reservationTypeView.setText(rentData.getReservationTypeText(false, true));
		} else {
			reservationTypeView.setText(
				StringIds.reservation_type_default);
		}

		// An unaccepted account takes precedence; otherwise "currently rented" shows only when
		// cost data reports that availability, and the status view is hidden in every other case.
		if (!rentData.isAccountAccepted()) {
			rentalStatusView.setVisibility(View.VISIBLE);
			rentalStatusView.setText(
				StringIds.account_not_accepted);
		} else {
			ClientCostData costData = objData.ClientCostData;
			if (costData != null && costData.Availability ==
				ClientCostData.Availabilities.AvailableCurrentlyRented.getValue()) {
				rentalStatusView.setVisibility(View.VISIBLE);
				rentalStatusView.setText(
					StringIds.currently_rented);
			} else {
				rentalStatusView.setVisibility(View.GONE);
			}
		}

		addressView.setText(objData.LastSampleRec != null ? objData.LastSampleRec.getShortAddress() : null);
		// Picks one of four strings from LocksOpen and isScooter; for example, open locks on a
		// scooter give scooter_locks_open. The text is null when showLocks is false or there is no
		// input state.
		lockStateView.setText(showLocks && objInputStateData != null ? getContext().getString(
				objInputStateData.LocksOpen ? (objData.isScooter() ? StringIds.scooter_locks_open : StringIds.locks_open) : (objData.isScooter() ? StringIds.scooter_locks_closed : StringIds.locks_closed)) :
			null);
		// Lowercased label, one space, then the formatted start date and time; the stop line below
		// follows the same pattern.
		startTimeView.setText(
			getContext().getString(
				StringIds.reservation_start)
				.toLowerCase() + " " +
				DateHelper.getDateTimeString(rentData.ReservationStartDateTime));
		stopTimeView.setText(
			getContext().getString(
				StringIds.reservation_stop)
				.toLowerCase() + " " +
				DateHelper.getDateTimeString(rentData.ReservationStopDateTime));
		objImageView.setData(objData);
		// Reads this view's enabled state at bind time, so enabling the view later does not
		// re-enable the button until bindData runs again.
		actionButton.setEnabled(rentData.IsRemovable && isEnabled());

		// Use the newer of the object's and the rent's last sample
		BravaRaData sampleRec = objData.LastSampleRec != null ? objData.LastSampleRec : rentData.LastSampleRec;
		// When both records exist, the rent's record wins unless the object's RecId is larger; for
		// example, object RecId 5 against rent RecId 7 uses the rent's record, and equal ids also
		// use the rent's record.
		if (objData.LastSampleRec != null && rentData.LastSampleRec != null &&
			objData.LastSampleRec.RecId <= rentData.LastSampleRec.RecId) {
			sampleRec = rentData.LastSampleRec;
		}

		// The fuel row is hidden unless a record exists and it reports a positive fuel reading or
		// range.
		if (sampleRec != null && (sampleRec.SensorFuel > 0 || sampleRec.Range > 0)) {
			fuelLayout.setVisibility(View.VISIBLE);
			fuelIconView.setImageResource(objData.getFuelImageResId(context, (int) sampleRec.SensorFuel));
			// A positive range is preferred: Range divided by 1000 followed by the range unit.
			// Otherwise the standardized fuel value is shown with the fuel unit, or "%" for
			// electric objects.
			fuelValueView.setText(sampleRec.Range > 0 ? (sampleRec.Range / 1000) + context.getString(
				StringIds.range_unit) :
				sampleRec.getStandarizedSensorFuel(objData) + (!objData.isElectric() ? context.getString(StringIds.fuel_unit) : "%"));
		} else {
			fuelLayout.setVisibility(View.GONE);
		}
	}

	public void setOnActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	/**
	 * GONE, not INVISIBLE, so a hidden sliding view takes no layout space.
	 */
	public void setSlidingViewVisible(boolean visible) {
		slidingView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}

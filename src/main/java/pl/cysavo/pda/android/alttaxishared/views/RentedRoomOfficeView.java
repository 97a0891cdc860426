/*
 * Shows a card for one room or office rent. It holds the rented object's name and address, the
 * owner object's name, image, intercom code, type and phone, a status line, and an action button
 * whose meaning follows the rent state. bind fills everything from the rent and the two objects
 * and is what enables the action button. setColor themes the card. The three click handlers
 * forward the rentData from the last bind to the listener given to setOnActionListener.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import org.joda.time.Minutes;
import org.joda.time.Period;

import text.DurationFormat;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import pl.cysavo.pda.android.shared.view.ObjImageView;
import pl.cysavo.tools.date.DateHelper;

public class RentedRoomOfficeView extends FrameLayout
{
	private TextView objNameText;
	private TextView foundObjNameText;
	private TextView addressText;
	private TextView ownerNameText;
	private TextView statusText;

	private View backgroundView;
	private ViewGroup infoRow;

	private ImageButton infoButton;

	private MaterialButton actionButton;

	private ObjImageView objImage;

	/**
	 * Set through setOnActionListener; each click handler calls it with the stored rentData.
	 */
	private RentedRoomActionListener actionListener;

	private RentData rentData;

	private TextView sectionLabel;
	private TextView intercomText;
	private TextView typeText;
	private TextView phoneText;
	private TextView leaveTimeText;
	private View slidingView;

	public interface RentedRoomActionListener
	{
		void onInfoClick(RentData rentData);

		void onActionClick(RentData rentData);

		void onObjectImageClick(RentData rentData);
	}

	public RentedRoomOfficeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initViews();
	}

	private void initViews()
	{
		View rootView = inflate(getContext(), LayoutIds.rented_room_office_view, null);
		addView(rootView);

		backgroundView = rootView.findViewById(ViewIds.rented_room_background);

		infoRow = rootView.findViewById(ViewIds.rented_room_info_row);

		objNameText = (TextView) rootView.findViewById(ViewIds.rented_room_obj_name);
		foundObjNameText = (TextView) rootView.findViewById(ViewIds.rented_room_found_obj_name);
		addressText = (TextView) rootView.findViewById(ViewIds.rented_room_address);
		ownerNameText = (TextView) rootView.findViewById(ViewIds.rented_room_owner_name);
		statusText = (TextView) rootView.findViewById(ViewIds.rented_room_status);

		objImage = (ObjImageView) rootView.findViewById(ViewIds.rented_room_obj_image);
		objImage.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				actionListener.onObjectImageClick(rentData);
			}
		});

		infoButton = (ImageButton) rootView.findViewById(ViewIds.rented_room_info_button);
		infoButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				actionListener.onInfoClick(rentData);
			}
		});

		actionButton = (MaterialButton) rootView.findViewById(ViewIds.rented_room_action_button);
		// Stays disabled until bind decides from the rent state.
		actionButton.setEnabled(false);
		actionButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				actionListener.onActionClick(rentData);
			}
		});

		sectionLabel = (TextView) rootView.findViewById(ViewIds.rented_room_intercom_label);
		// The label shows the intercom string lowercased in the default locale.
		sectionLabel.setText(getContext().getString(StringIds.intercom).toLowerCase());

		intercomText = (TextView) rootView.findViewById(ViewIds.rented_room_intercom);
		typeText = (TextView) rootView.findViewById(ViewIds.rented_room_type);
		phoneText = (TextView) rootView.findViewById(ViewIds.rented_room_phone);
		leaveTimeText = (TextView) rootView.findViewById(ViewIds.rented_room_leave_time);

		slidingView = rootView.findViewById(ViewIds.rented_room_sliding_view);
	}

	/**
	 * rentedObj may be null, in which case the name shows as ? and there is no address. rentData
	 * and ownerObj are read directly. The rent is stored for the click handlers.
	 */
	public void bind(RentData rentData, ClientObjDataExtended ownerObj, ClientObjDataExtended rentedObj, ObjInputStateData objInputState)
	{
		this.rentData = rentData;

		objNameText.setText(rentedObj != null ? rentedObj.ObjName : "?");
		addressText.setText(rentedObj != null && rentedObj.LastSampleRec != null ? rentedObj.LastSampleRec.getShortAddress() : null);
		ownerNameText.setText(ownerObj.ObjName);
		// Active or consumed rents show either finished or active until the reservation stop; any
		// other rent shows reserved from the reservation start.
		statusText.setText(
			rentData.isActiveUsage() || rentData.isReservationConsumed()
				? (
				rentData.isFinishedUsage()
					? getContext().getString(StringIds.status_finished)
					: getContext().getString(StringIds.status_active) + " " + getContext().getString(StringIds.label_until).toLowerCase() + " " + DateHelper.getDateTimeString(rentData.ReservationStopDateTime)
			)
				: getContext().getString(StringIds.status_reserved) + " " + getContext().getString(StringIds.label_from).toLowerCase() + " " + DateHelper.getDateTimeString(rentData.ReservationStartDateTime)
		);

		objImage.setData(ownerObj);
		// The info row appears once CurrentDateTime reaches the reservation start with its seconds
		// zeroed, so a start of 10:00:45 shows the row from 10:00:00.
		infoRow.setVisibility(!rentData.CurrentDateTime.isBefore(rentData.ReservationStartDateTime.withSecondOfMinute(0)) ? View.VISIBLE : View.GONE);
		intercomText.setText(ownerObj.IntercomCode);
		sectionLabel.setVisibility(TextUtils.isEmpty(ownerObj.IntercomCode) ? View.GONE : View.VISIBLE);
		typeText.setText(getContext().getString(ownerObj.isHotelItem() ? StringIds.type_hotel : StringIds.type_office).toLowerCase());
		phoneText.setText(ownerObj.OwnerContactPhone);

		// Enabled only while this view is enabled and the rent is active, consumed or removable.
		// The label reads cancel for a rent not yet active or consumed and finish otherwise. The
		// button is hidden once usage is finished.
		actionButton.setEnabled(isEnabled() && (rentData.isActiveUsage() || rentData.isReservationConsumed() || rentData.IsRemovable));
		actionButton.setText(!rentData.isActiveUsage() && !rentData.isReservationConsumed() ? StringIds.action_cancel : StringIds.action_finish);
		actionButton.setVisibility(rentData.isFinishedUsage() ? GONE : VISIBLE);

		leaveTimeText.setVisibility(rentData.isFinishedUsage() && rentData.TimeToLeave != null ? VISIBLE : GONE);

		// Whole minutes from CurrentDateTime to TimeToLeave, truncated, so 10:00 to 10:25:50 gives
		// 25. It is 0 when there is no leave time, and the text is then hidden anyway.
		int leaveTimeMinutes = rentData.TimeToLeave != null ? Minutes.minutesBetween(rentData.CurrentDateTime, rentData.TimeToLeave).getMinutes() : 0;
		// The count, the minute unit and DurationFormat's plural suffix fill the placeholder of
		// time_to_leave_format.
		leaveTimeText.setText(getContext().getString(StringIds.time_to_leave_format, leaveTimeMinutes + " " + getContext().getString(StringIds.minute_unit) + DurationFormat.getPluralSuffix(leaveTimeMinutes)));
	}

	public void setColor(int color)
	{
		statusText.setTextColor(color);
		// SRC_ATOP tints only the icon's drawn pixels with the color and leaves transparent areas
		// clear.
		infoButton.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);
		backgroundView.setBackgroundColor(color);
		foundObjNameText.setTextColor(color);
		leaveTimeText.setTextColor(color);

		// ColorStateList takes the first spec that matches, so every enabled state gets color and
		// every disabled state gets color_disabled_button. The unchecked and pressed entries come
		// after that pair.
		final int[][] states = new int[][] {
			new int[] { android.R.attr.state_enabled }, // enabled
			new int[] { -android.R.attr.state_enabled }, // disabled
			new int[] { -android.R.attr.state_checked }, // unchecked
			new int[] {android.R.attr.state_pressed}  // pressed
		};

		final int[] colors = new int[] {
			color,
			getContext().getResources().getColor(ColorIds.color_disabled_button),
			color,
			color
		};

		ColorStateList myList = new ColorStateList(states, colors);

		actionButton.setBackgroundTintList(myList);
		intercomText.setTextColor(color);
		phoneText.setTextColor(color);
		phoneText.setLinkTextColor(color);
	}

	public void setFoundObjName(String foundObjName)
	{
		foundObjNameText.setText(foundObjName);
	}

	public void setOnActionListener(RentedRoomActionListener actionListener)
	{
		this.actionListener = actionListener;
	}

	public void setSlidingViewVisible(boolean slidingViewVisible)
	{
		slidingView.setVisibility(slidingViewVisible ? VISIBLE : GONE);
	}
}

/*
 * Shows five toggle chips for object sharing types (car sharing, hotel, office, base, coffee
 * machine) in a horizontal scroll view and keeps their checked state in step with BookingState.
 * setSupportedTypes decides which chips are visible and checkable, then restores the saved
 * selection limited to those chips. setSelectedTypes and checkTypes change chips from code. User
 * toggles arrive in onCheckedChanged, which tells the single registered listener which type
 * flipped and which types are now checked, then saves the selection. These methods share the
 * suppressCallbacks flag so that chip changes made from code are not reported or saved one chip at
 * a time.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.material.chip.Chip;

import app.res.LayoutIds;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;

import app.base2.BaseApplication;
import app.booking.BookingState;
import app.settings.AppSettings;
import pl.cysavo.pda.android.alttaxishared.activities.ObjTypeSelectionActivity;
import pl.garbevio.m.comboclientmobile.model.ObjSharingType;

public class ObjTypeSelectionView extends FrameLayout implements CompoundButton.OnCheckedChangeListener {

	/**
	 * One chip per type; each has this view as its checked listener, so every change that is not
	 * suppressed passes through onCheckedChanged.
	 */
	private Chip carSharingChip, hotelChip, officeChip, baseChip, coffeeChip;
	/**
	 * Line views paired with each chip; setSupportedTypes shows a line only for a visible chip and
	 * only when exactly two types are supported.
	 */
	private View carSharingLine, hotelLine, officeLine, baseLine, coffeeLine;
	/**
	 * Shown only in the two-type layout set up by setSupportedTypes.
	 */
	private View bottomSeparator;
	private ImageButton settingsButton;
	private HorizontalScrollView scrollView;
	private LinearLayout typesContainer;

	/**
	 * The first list holds the types whose checked state flipped, whether to checked or unchecked.
	 * The second holds every type checked afterwards. Both follow the fixed order car sharing,
	 * hotel, office, base, coffee machine.
	 */
	public interface ObjTypeSelectionChangedListener {
		public void onTypesChanged(ArrayList<ObjSharingType> newSelectedTypes, ArrayList<ObjSharingType> selectedTypes);
	}

	/**
	 * Only one listener is kept; setSupportedTypes briefly sets it to null so that
	 * setSelectedTypes stays silent.
	 */
	private ObjTypeSelectionChangedListener listener;

	protected Logger log = BaseApplication.getInstance().getLogger();

	public ObjTypeSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		// The layout is inflated without a parent and then added as a child, so the lookups below
		// search inside it.
		View layout = View.inflate(getContext(), LayoutIds.obj_type_selection_view, null);
		addView(layout);

		scrollView = layout.findViewById(ViewIds.obj_types_scroll);
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setVerticalScrollBarEnabled(false);

		typesContainer = layout.findViewById(ViewIds.obj_types_container);
		// Looked up through this view rather than the layout; this works because the layout has
		// already been added above.
		settingsButton = findViewById(ViewIds.obj_types_settings_button);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The cast requires this view to be created with an Activity context, otherwise a
				// click throws ClassCastException.
				ObjTypeSelectionActivity.start((Activity)getContext(), 109);
			}
		});
		settingsButton.setVisibility(AppSettings.Companion.getInstance().isObjTypeSettingsEnabled() ? View.VISIBLE : View.GONE);

		carSharingChip = layout.findViewById(ViewIds.car_sharing_chip);
		carSharingChip.setOnCheckedChangeListener(this);
		carSharingLine = layout.findViewById(ViewIds.car_sharing_line);
		hotelChip = layout.findViewById(ViewIds.hotel_chip);
		hotelChip.setOnCheckedChangeListener(this);
		hotelLine = layout.findViewById(ViewIds.hotel_line);
		officeChip = layout.findViewById(ViewIds.office_chip);
		officeChip.setOnCheckedChangeListener(this);
		officeLine = layout.findViewById(ViewIds.office_line);
		baseChip = layout.findViewById(ViewIds.base_chip);
		baseChip.setOnCheckedChangeListener(this);
		baseLine = layout.findViewById(ViewIds.base_line);
		coffeeChip = layout.findViewById(ViewIds.coffee_machine_chip);
		coffeeChip.setOnCheckedChangeListener(this);
		coffeeLine = layout.findViewById(ViewIds.coffee_machine_line);

		bottomSeparator = layout.findViewById(ViewIds.bottom_separator);
	}

	/**
	 * Only checks chips and never unchecks them, so chips for types missing from the list keep
	 * their state. BaseItem also checks the car sharing chip, and HotelItem and OfficeItem check
	 * the hotel and office chips. suppressCallbacks is not set here, so each chip that actually
	 * changes notifies the listener and saves BookingState on its own.
	 */
	public void checkTypes(List<ObjSharingType> types) {
		if (types.contains(ObjSharingType.CarSharing) || types.contains(ObjSharingType.BaseItem)) carSharingChip.setChecked(true);

		if (types.contains(ObjSharingType.Hotel) || types.contains(ObjSharingType.HotelItem)) hotelChip.setChecked(true);

		if (types.contains(ObjSharingType.Office) || types.contains(ObjSharingType.OfficeItem)) officeChip.setChecked(true);

		if (types.contains(ObjSharingType.Base)) baseChip.setChecked(true);

		if (types.contains(ObjSharingType.CoffeeMachine)) coffeeChip.setChecked(true);
	}

	/**
	 * Reads the chips in fixed order, so checked hotel and coffee chips give [Hotel,
	 * CoffeeMachine]; item types such as BaseItem never appear.
	 */
	public ArrayList<ObjSharingType> getSelectedTypes() {
		ArrayList<ObjSharingType> ret = new ArrayList<>();
		if (carSharingChip.isChecked()) ret.add(ObjSharingType.CarSharing);
		if (hotelChip.isChecked()) ret.add(ObjSharingType.Hotel);
		if (officeChip.isChecked()) ret.add(ObjSharingType.Office);
		if (baseChip.isChecked()) ret.add(ObjSharingType.Base);
		if (coffeeChip.isChecked()) ret.add(ObjSharingType.CoffeeMachine);
		return ret;
	}

	// Set while chips are changed from code, so that onCheckedChanged ignores those changes
	private boolean suppressCallbacks = false;
	/**
	 * The first list holds only the toggled chip's type, whether it became checked or unchecked,
	 * and the second holds all checked types. Unchecking hotel while office stays checked passes
	 * [Hotel] and [Office]. BookingState is saved even when no listener is set.
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		if (suppressCallbacks) return;

		if (listener != null) {
			ArrayList<ObjSharingType> newSelectedTypes = new ArrayList<ObjSharingType>();
			ArrayList<ObjSharingType> selectedTypes = new ArrayList<ObjSharingType>();

			if (compoundButton == carSharingChip) newSelectedTypes.add(ObjSharingType.CarSharing);
			else if (compoundButton == hotelChip) newSelectedTypes.add(ObjSharingType.Hotel);
			else if (compoundButton == officeChip) newSelectedTypes.add(ObjSharingType.Office);
			else if (compoundButton == baseChip) newSelectedTypes.add(ObjSharingType.Base);
			else if (compoundButton == coffeeChip) newSelectedTypes.add(ObjSharingType.CoffeeMachine);

			if (carSharingChip.isChecked()) selectedTypes.add(ObjSharingType.CarSharing);
			if (hotelChip.isChecked()) selectedTypes.add(ObjSharingType.Hotel);
			if (officeChip.isChecked()) selectedTypes.add(ObjSharingType.Office);
			if (baseChip.isChecked()) selectedTypes.add(ObjSharingType.Base);
			if (coffeeChip.isChecked()) selectedTypes.add(ObjSharingType.CoffeeMachine);

			listener.onTypesChanged(newSelectedTypes, selectedTypes);
		}
		BookingState.getInstance().setSelectedObjTypes(getSelectedTypes());
		BookingState.getInstance().save();
	}

	/**
	 * Makes each chip match the given list while callbacks are suppressed and records which types
	 * flipped. It then reports them in one listener call, or not at all if no chip changed;
	 * BookingState is not saved here. Example: with car sharing and hotel checked and types
	 * [Hotel, Base], the listener gets [CarSharing, Base] and [Hotel, Base].
	 */
	public void setSelectedTypes(ArrayList<ObjSharingType> types) {
		suppressCallbacks = true;

		ArrayList<ObjSharingType> newSelectedTypes = new ArrayList<ObjSharingType>();
		ArrayList<ObjSharingType> selectedTypes = new ArrayList<ObjSharingType>();

		if (carSharingChip.isChecked() != types.contains(ObjSharingType.CarSharing)) {
			carSharingChip.setChecked(types.contains(ObjSharingType.CarSharing));
			newSelectedTypes.add(ObjSharingType.CarSharing);
		}
		if (carSharingChip.isChecked()) selectedTypes.add(ObjSharingType.CarSharing);

		if (hotelChip.isChecked() != types.contains(ObjSharingType.Hotel)) {
			hotelChip.setChecked(types.contains(ObjSharingType.Hotel));
			newSelectedTypes.add(ObjSharingType.Hotel);
		}
		if (hotelChip.isChecked()) selectedTypes.add(ObjSharingType.Hotel);

		if (officeChip.isChecked() != types.contains(ObjSharingType.Office)) {
			officeChip.setChecked(types.contains(ObjSharingType.Office));
			newSelectedTypes.add(ObjSharingType.Office);
		}
		if (officeChip.isChecked()) selectedTypes.add(ObjSharingType.Office);

		if (baseChip.isChecked() != types.contains(ObjSharingType.Base)) {
			baseChip.setChecked(types.contains(ObjSharingType.Base));
			newSelectedTypes.add(ObjSharingType.Base);
		}
		if (baseChip.isChecked()) selectedTypes.add(ObjSharingType.Base);

		if (coffeeChip.isChecked() != types.contains(ObjSharingType.CoffeeMachine)) {
			coffeeChip.setChecked(types.contains(ObjSharingType.CoffeeMachine));
			newSelectedTypes.add(ObjSharingType.CoffeeMachine);
		}
		if (coffeeChip.isChecked()) selectedTypes.add(ObjSharingType.CoffeeMachine);

		// Cleared before the listener call, so chip changes made from inside the listener go
		// through onCheckedChanged again.
		suppressCallbacks = false;

		if (newSelectedTypes.size() > 0 && listener != null) listener.onTypesChanged(newSelectedTypes, selectedTypes);
	};

	/**
	 * A null list is logged and then ignored, leaving the chips as they are.
	 */
	public void setSupportedTypes(ArrayList<ObjSharingType> supportedTypes) {
		String strLog = "";
		if (supportedTypes == null) strLog = "null";
		else {
			for (ObjSharingType supportedType : supportedTypes) {
				strLog = strLog + supportedType + ", ";
			}
		}
		log.info("ObjTypeSelectionView setSupportedTypes: " + strLog);
		if (supportedTypes == null) return;

		// Taken before any chip is hidden or unchecked, so the final diff also reports types
		// unchecked because they are no longer supported.
		ArrayList<ObjSharingType> previousTypes = getSelectedTypes();
		suppressCallbacks = true;
		// For example [Hotel, Office] shows the lines and full-width layout, while one or three
		// supported types leave them hidden.
		boolean shouldShowLines = supportedTypes.size() == 2;
		// An unsupported chip is unchecked while still checkable and only then made uncheckable. A
		// supported chip is made checkable again but keeps its checked state.
		if (!supportedTypes.contains(ObjSharingType.CarSharing)) {
			carSharingChip.setVisibility(GONE);
			carSharingChip.setChecked(false);
			carSharingChip.setCheckable(false);
			carSharingLine.setVisibility(GONE);
		} else {
			carSharingChip.setVisibility(VISIBLE);
			carSharingChip.setCheckable(true);
			carSharingLine.setVisibility(shouldShowLines ? VISIBLE : GONE);
		}

		if (!supportedTypes.contains(ObjSharingType.Hotel)) {
			hotelChip.setVisibility(GONE);
			hotelChip.setChecked(false);
			hotelChip.setCheckable(false);
			hotelLine.setVisibility(GONE);
		} else {
			hotelChip.setVisibility(VISIBLE);
			hotelChip.setCheckable(true);
			hotelLine.setVisibility(shouldShowLines ? VISIBLE : GONE);
		}

		if (!supportedTypes.contains(ObjSharingType.Office)) {
			officeChip.setVisibility(GONE);
			officeChip.setChecked(false);
			officeChip.setCheckable(false);
			officeLine.setVisibility(GONE);
		} else {
			officeChip.setVisibility(VISIBLE);
			officeChip.setCheckable(true);
			officeLine.setVisibility(shouldShowLines ? VISIBLE : GONE);
		}

		if (!supportedTypes.contains(ObjSharingType.Base)) {
			baseChip.setVisibility(GONE);
			baseChip.setChecked(false);
			baseChip.setCheckable(false);
			baseLine.setVisibility(GONE);
		} else {
			baseChip.setVisibility(VISIBLE);
			baseChip.setCheckable(true);
			baseLine.setVisibility(shouldShowLines ? VISIBLE : GONE);
		}

		if (!supportedTypes.contains(ObjSharingType.CoffeeMachine)) {
			coffeeChip.setVisibility(GONE);
			coffeeChip.setChecked(false);
			coffeeChip.setCheckable(false);
			coffeeLine.setVisibility(GONE);
		} else {
			coffeeChip.setVisibility(VISIBLE);
			coffeeChip.setCheckable(true);
			coffeeLine.setVisibility(shouldShowLines ? VISIBLE : GONE);
		}

		// With exactly two types the chips are stretched over the full width
		if (shouldShowLines) {
			scrollView.setFillViewport(true);
			// These casts require the scroll view's parent to be a RelativeLayout and the
			// container's parent a FrameLayout; a different layout would throw ClassCastException.
			RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
			relativeLayoutParams.width = LayoutParams.MATCH_PARENT;
			scrollView.setLayoutParams(relativeLayoutParams);

			FrameLayout.LayoutParams linearLayoutParams = (FrameLayout.LayoutParams) typesContainer.getLayoutParams();
			linearLayoutParams.width = LayoutParams.MATCH_PARENT;
			typesContainer.setLayoutParams(linearLayoutParams);

			bottomSeparator.setVisibility(VISIBLE);
		} else bottomSeparator.setVisibility(GONE);

		// Must be cleared before setSelectedTypes, which sets and clears the flag itself.
		suppressCallbacks = false;

		// When BookingState holds no saved selection, the chips keep the state left above, no
		// listener call is made and nothing is saved.
		List<ObjSharingType> selectedTypes = BookingState.getInstance().getSelectedObjTypes();
		if (selectedTypes != null) {
			// The saved selection is cut down to supported types. If none is supported, all
			// supported types are selected instead, so saved [CarSharing] with supported [Hotel,
			// Office] checks both hotel and office.
			ArrayList<ObjSharingType> selectedTypesIntersect = new ArrayList<>(BookingState.getInstance().getSelectedObjTypes());
			selectedTypesIntersect.retainAll(supportedTypes);
			if (selectedTypesIntersect.size() == 0) {
				selectedTypesIntersect = supportedTypes;
			}
			// The listener is detached so setSelectedTypes only moves the chips; the change is
			// reported once below against the state from before this call.
			ObjTypeSelectionChangedListener savedListener = listener;
			listener = null;
			setSelectedTypes(selectedTypesIntersect);
			listener = savedListener;
			ArrayList<ObjSharingType> currentTypes = getSelectedTypes();
			ArrayList<ObjSharingType> changedTypes = new ArrayList<>();
			// Compares in the fixed chip order, collecting types checked before but not now, or
			// the reverse. For example, previous [CarSharing] and current [Hotel, Office] give
			// [CarSharing, Hotel, Office].
			for (ObjSharingType type : Arrays.asList(ObjSharingType.CarSharing, ObjSharingType.Hotel, ObjSharingType.Office, ObjSharingType.Base, ObjSharingType.CoffeeMachine)) {
				if (previousTypes.contains(type) != currentTypes.contains(type)) changedTypes.add(type);
			}
			if (changedTypes.size() > 0 && listener != null) listener.onTypesChanged(changedTypes, currentTypes);
			// Saves the list that was applied, not the selection read back from the chips.
			BookingState.getInstance().setSelectedObjTypes(selectedTypesIntersect).save();
		}
	}

	public boolean isBaseChecked() {
		return baseChip.isChecked();
	}

	public boolean isCoffeeChecked() {
		return coffeeChip.isChecked();
	}

	public boolean isHotelChecked() {
		return hotelChip.isChecked();
	}

	public boolean isCarSharingChecked() {
		return carSharingChip.isChecked();
	}

	public boolean isOfficeChecked() {
		return officeChip.isChecked();
	}

	/**
	 * Goes through checkTypes, so the same item-type mapping and per-chip notification apply.
	 */
	public void checkType(ObjSharingType type) {
		checkTypes(Arrays.asList(type));
	}

	/**
	 * Replaces any earlier listener; with null, onCheckedChanged still saves BookingState but
	 * notifies no one.
	 */
	public void setOnObjTypeSelectionChangedListener(ObjTypeSelectionChangedListener listener) {
		this.listener = listener;
	}
}

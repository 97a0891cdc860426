/*
 * Chooses localized labels and message texts to fit the kind of client object: vehicle, kick
 * scooter, office, hotel or gate. getClientObjLabel picks a string resource from a mode and the
 * object's type flags. getResourceIdForClientObj looks up a variant of any string resource by
 * adding a type suffix to its entry name. getFormattedClientObjText uses that variant when it
 * exists and otherwise falls back to the base resource.
 */
package app.errors;

import android.content.Context;

import app.res.StringIds;

import app.bitmap.ThemeResources;

import pl.garbevio.m.comboclientmobile.model.ClientObjData;

public class ClientObjTextHelper {
	/**
	 * Returns an empty string for null data. The type checks run in a fixed order, so an object
	 * that is both car-like and an office gets the vehicle label; an object matching no check also
	 * gets the vehicle label. useExtendedNames picks the _extended form of each string, and
	 * lowerCase lowers the result using the default locale.
	 */
	public static String getClientObjLabel(final Context context, final ClientObjData data, final int mode, boolean lowerCase, boolean useExtendedNames) {
		if (data == null) return "";

		String resultText;
		
		// Modes 1 and 4 have their own string sets; mode 0 and every other value fall through to
		// the plain labels.
		switch(mode) {
		case 1: 
			if (data.isCarOrSimilar() || data.isBase()) {
				resultText = context.getString(useExtendedNames ? StringIds.label_vehicle_mode1_extended : StringIds.label_vehicle_mode1);
			} else if (data.isKickScooter()) {
				resultText = context.getString(useExtendedNames ? StringIds.label_kick_scooter_mode1_extended : StringIds.label_kick_scooter_mode1);
			} else if (data.isOfficeItem() || data.isOffice()) {
				resultText = context.getString(useExtendedNames ? StringIds.label_office_mode1_extended : StringIds.label_office_mode1);
			} else if (data.isHotelItem() || data.isHotel()) {
				resultText = context.getString(useExtendedNames ? StringIds.label_hotel_mode1_extended : StringIds.label_hotel_mode1);
			} else if (data.isGateItem()) {
				resultText = context.getString(useExtendedNames ? StringIds.label_gate_mode1_extended : StringIds.label_gate_mode1);
			} else {
				resultText = context.getString(useExtendedNames ? StringIds.label_vehicle_mode1_extended : StringIds.label_vehicle_mode1);
			}

			break;

		case 4: 
			if (data.isCarOrSimilar() || data.isBase()) {
				resultText = context.getString(useExtendedNames ? StringIds.label_vehicle_mode4_extended : StringIds.label_vehicle_mode4);
			} else if (data.isKickScooter()) {
				resultText = context.getString(useExtendedNames ? StringIds.label_kick_scooter_mode4_extended : StringIds.label_kick_scooter_mode4);
			} else if (data.isOfficeItem() || data.isOffice()) {
				resultText = context.getString(useExtendedNames ? StringIds.label_office_mode4_extended : StringIds.label_office_mode4);
			} else if (data.isHotelItem() || data.isHotel()) {
				resultText = context.getString(useExtendedNames ? StringIds.label_hotel_mode4_extended : StringIds.label_hotel_mode4);
			} else if (data.isGateItem()) {
				resultText = context.getString(useExtendedNames ? StringIds.label_gate_mode4_extended : StringIds.label_gate_mode4);
			} else {
				resultText = context.getString(useExtendedNames ? StringIds.label_vehicle_mode4_extended : StringIds.label_vehicle_mode4);
			}

			break;

			case 0:
			default:
				if (data.isCarOrSimilar() || data.isBase()) {
					resultText = context.getString(useExtendedNames ? StringIds.label_vehicle_extended : StringIds.label_vehicle);
				} else if (data.isKickScooter()) {
					// Only kick scooters tell mode 0 apart from other unlisted modes: mode 0 uses
					// label_kick_scooter_mode0, while, for example, mode 7 uses
					// label_kick_scooter.
					resultText = context.getString(mode == 0
							? (useExtendedNames ? StringIds.label_kick_scooter_mode0_extended : StringIds.label_kick_scooter_mode0)
							: (useExtendedNames ? StringIds.label_kick_scooter_extended : StringIds.label_kick_scooter));
				} else if (data.isOfficeItem() || data.isOffice()) {
					resultText = context.getString(useExtendedNames ? StringIds.label_office_extended : StringIds.label_office);
				} else if (data.isHotelItem() || data.isHotel()) {
					resultText = context.getString(useExtendedNames ? StringIds.label_hotel_extended : StringIds.label_hotel);
				} else if (data.isGateItem()) {
					resultText = context.getString(useExtendedNames ? StringIds.label_gate_extended : StringIds.label_gate);
				} else {
					resultText = context.getString(useExtendedNames ? StringIds.label_vehicle_extended : StringIds.label_vehicle);
				}

				break;
		}

		if (resultText != null) {
			return lowerCase ? resultText.toLowerCase() : resultText;
		} else {
			return null;
		}
	}

	/**
	 * Example: for a hotel item and a resource named error_code_7, this formats error_code_7__room
	 * if a positive id is found for it, and error_code_7 otherwise; formatArgs go to whichever
	 * string is used.
	 */
	public static String getFormattedClientObjText(final Context context, final int resourceId, final ClientObjData data, final Object... formatArgs) {
		int typedResourceId = getResourceIdForClientObj(context, resourceId, data);

		return typedResourceId > 0 ? context.getString(typedResourceId, formatArgs) : context.getString(resourceId, formatArgs);
	}

	/**
	 * Returns the id that ThemeResources.getStringId reports for the entry name plus a type
	 * suffix. getFormattedClientObjText treats a value of zero or less as no such resource, and
	 * the base id itself is never returned here.
	 */
	public static int getResourceIdForClientObj(final Context context, final int resourceId, final ClientObjData data) {
		String resourceEntryName = context.getResources().getResourceEntryName(resourceId);

		String prefix = "";

		// Null data is treated as a kick scooter. A type matching none of the checks keeps the
		// empty suffix, so the lookup is for the base entry name itself. Hotel items use the
		// __room suffix, and the checks here (scooter, vehicle) differ from those in
		// getClientObjLabel.
		if (data == null || data.isKickScooter()) {
			prefix = "__kick_scooter";
		} else if (data.isScooter()) {
			prefix = "__scooter";
		} else if (data.isVehicle()) {
			prefix = "__vehicle";
		} else if (data.isOfficeItem()) {
			prefix = "__office";
		} else if (data.isHotelItem()) {
			prefix = "__room";
		} else if (data.isGateItem()) {
			prefix = "__gate";
		}

		int typedStringId = ThemeResources.getStringId(context, resourceEntryName + prefix);

		return typedStringId;
	}
}

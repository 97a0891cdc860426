/*
 * Holds startup parameters and compares the running app version with the minimum allowed and the
 * warning version, splitting each on dots and comparing numeric parts left to right.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.util.ArrayList;

import payload.AdditionalDataHolder;

public class ComboStartupParams {

	@SuppressWarnings("unused")
	public ClientInfoCollectionData ClientInfoCollection;

	@SuppressWarnings("unused")
	public AdditionalDataHolder AdditionalData;
	public AdditionalDataHolder ExtendedData;

	@SuppressWarnings("unused")
	public String MinAllowedVersion;
	@SuppressWarnings("unused")
	public String MaxWarningVersion;

	@SuppressWarnings("unused")
	public int RoomId = 0;

	@SuppressWarnings("unused")
	private boolean isBelow(String[] currentValues, String[] values, boolean andEquals) {
		boolean result = false;
		int maxLength = Math.max(currentValues.length, values.length);
		int minLength = Math.min(currentValues.length, values.length);

		for (int index = 0; index < minLength; index++) {
			int currentInt = Integer.parseInt(currentValues[index]);
			int valueInt = Integer.parseInt(values[index]);
			if (currentInt > valueInt) {
				break;
			} else if (currentInt < valueInt || (andEquals && index == maxLength - 1 && currentInt == valueInt)) {
				result = true;
				break;
			}
		}

		return result;
	}

	@SuppressWarnings("unused")
	public boolean isBelowMinVersion(String appVersion) {
		if (MinAllowedVersion == null) {
			return false;
		}

		String[] minVersionValues = MinAllowedVersion.split("\\.");
		String[] currentVersionValues = appVersion.split("\\.");

		// "2.3.1" against minimum "2.4" gives true at the second part; equal versions give false.
		return isBelow(currentVersionValues, minVersionValues, false);
	}

	@SuppressWarnings("unused")
	public boolean isWarningVersion(String appVersion) {
		if (MaxWarningVersion == null) {
			return false;
		}

		String[] warningVersionValues = MaxWarningVersion.split("\\.");
		String[] currentVersionValues = appVersion.split("\\.");

		// Equal versions count here: "1.2.3" against "1.2.3" gives true.
		return isBelow(currentVersionValues, warningVersionValues, true);
	}

	@SuppressWarnings("unused")
	public boolean hasStartInfo() {
		return ClientInfoCollection != null && ClientInfoCollection.Infos != null && ClientInfoCollection.Infos.size() > 0;
	}
}

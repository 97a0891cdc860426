/*
 * A disabled AccessPolicy that treats any url containing "formResponse" as valid, has a duration
 * of 3000 and allows no url.
 */
package app.errors;

import app.beacon.scan.AccessPolicy;

public class FormResponseFilter extends AccessPolicy {

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public boolean isValid(String url) {
		return url.contains("formResponse");
	}

	@Override
	public long getDuration() {
		return 3000;
	}

	@Override
	public boolean isAllowed(String url) {
		return false;
	}
}

/*
 * An enabled AccessPolicy that treats urls with the Office forms API prefix and ending in
 * /responses as valid, has a duration of 3000 and allows no url.
 */
package app.errors;

import app.beacon.scan.AccessPolicy;

public class OfficeFormsFilter extends AccessPolicy {
	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean isValid(String url) {
		return url.startsWith("https://forms.office.com/formapi/api") && url.endsWith("/responses");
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

/*
 * An AccessPolicy that is disabled, has zero duration and allows no url; it counts a url as valid
 * when the application's email check accepts it.
 */
package app.errors;

import app.base2.BaseApplication;

import app.beacon.scan.AccessPolicy;

public class AppUrlFilter extends AccessPolicy {

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public boolean isValid(String url) {
		return BaseApplication.getInstance2().isEmailValid(url);
	}

	@Override
	public long getDuration() {
		return 0;
	}

	@Override
	public boolean isAllowed(String url) {
		return false;
	}
}

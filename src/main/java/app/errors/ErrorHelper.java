/*
 * Turns numeric error codes into user-facing dialogs and classifications. handleError resolves the
 * code to a string resource through resolveErrorTextId and logs it. It then asks the server for
 * text when the code is unknown, shows a logout dialog for codes that need an update, or shows a
 * code-specific dialog. The static lastErrorCode and lastErrorTime fields keep the same code from
 * showing again within errorRepeatSeconds. The show* methods reach handleError with forceShowMore
 * false, and the is* predicates group codes into categories for callers.
 */
package app.errors;

import android.app.Activity;
import android.content.Context;

import app.base2.BaseApplication;

import dialogs.DialogHelper;

import app.api.SelneRiaEngine;

import app.beacons.SessionManager;

import app.res.StringIds;

import callbacks.ResultCallback;

import java.io.File;
import java.util.Date;

import org.slf4j.Logger;

import pl.cysavo.pda.android.alttaxishared.activities.RegistrationActivity;
import pl.cysavo.pda.android.alttaxishared.apiresponse.GetErrorCodeDetailsResponse;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.tools.date.DateHelper;

public class ErrorHelper {
	/**
	 * Fetched from BaseApplication.getInstance() once, when the class loads.
	 */
	private static Logger logger = BaseApplication.getInstance().getLogger();

	/**
	 * Duplicate-suppression state shared by all callers and activities: the last code shown and
	 * when it was shown. A repeat of that code shows again only after more than this many seconds.
	 */
	private static int errorRepeatSeconds = 3;
	private static Date lastErrorTime = null;
	private static Integer lastErrorCode = null;

	public static void showError(final Activity activity, final int errorCode) {
		showErrorWithOptions(activity, errorCode, null, null);
	}
	public static void showErrorWithCallback(final Activity activity, final int errorCode, final DialogHelper.DialogCallback dialogCallback) {
		showErrorWithOptions(activity, errorCode, null, dialogCallback);
	}
	public static void showErrorForData(final Activity activity, final int errorCode, final ClientObjDataExtended data) {
		showErrorWithOptions(activity, errorCode, data, null);
	}
	public static void showErrorWithOptions(final Activity activity, final int errorCode, final ClientObjDataExtended data, final DialogHelper.DialogCallback dialogCallback) {
		handleError(activity, errorCode, data, false, dialogCallback);
	}

	/**
	 * Returns true exactly when the code needs an update or is one of -101 to -103 or -106 to
	 * -109, whether or not a dialog was shown; every other code, including those handled by
	 * early-returning dialog branches, yields false.
	 */
	public static boolean handleError(final Activity activity, final int errorCode, final ClientObjDataExtended data, final boolean forceShowMore, final DialogHelper.DialogCallback dialogCallback) {
		int errorTextId = resolveErrorTextId(errorCode, data, activity);

		logger.error("ErrorCodeHelper; " + (activity != null ? activity.toString() : "null") + "; ErrorCode: " + errorCode + "; ErrorText: " + (activity != null ? activity.getString(errorTextId) : "null"));

		// This branch shows nothing right away; the dialog appears later in onSuccess, and only if
		// the activity is still alive and the response has content. It skips the repeat
		// suppression and never updates lastErrorCode.
		if (errorTextId == StringIds.error_unknown) {
			// No local text for this code, ask the server for its description
			SelneRiaEngine.getErrorCodeDetails(errorCode, new ResultCallback<GetErrorCodeDetailsResponse>() {
				@Override
				public void onSuccess(GetErrorCodeDetailsResponse getErrorCodeDetailsResponse) {
					// The response arrives asynchronously, so the activity may have finished in
					// the meantime; isFinishing guards against showing a dialog on it.
					if (!activity.isFinishing() && getErrorCodeDetailsResponse != null && !getErrorCodeDetailsResponse.isEmpty()) {
						DialogHelper.showInfoDialog(activity, getErrorCodeDetailsResponse.getDescription(), getErrorCodeDetailsResponse.getTitle(), activity.getString(StringIds.error_dialog_title), null);
					}
				}

				// Failures and cancellation of the lookup are silent, so the user sees no dialog
				// for the unknown code.
				@Override
				public void onError(int errorCode) { }

				@Override
				public void onCancelled() {
					// Do nothing
				}
			});
		} else if(isUpdateRequired(errorCode)) {
			// Update-required codes (-20, -21, -26) show regardless of the repeat window, and
			// confirming calls unregisterPushAndLogout. The caller's dialogCallback is not used
			// here.
			DialogHelper.showMessageDialog(activity, errorTextId, StringIds.button_close, StringIds.error_dialog_title, new DialogHelper.DialogCallback() {
				@Override
				public void onConfirm() {
					BaseApplication.getInstance2().unregisterPushAndLogout(null, null, true);
				}
				@Override
				public void onCancel() { }
			});
			return true;
		} else if (!activity.isFinishing() && (forceShowMore || lastErrorCode == null || errorCode != lastErrorCode || DateHelper.GetExactSecondsDiff(DateHelper.Now(), lastErrorTime) > errorRepeatSeconds)) {
			// The state is recorded before the code-specific branches, so even the interrupted
			// code, which shows no dialog, starts a new suppression window.
			lastErrorCode = errorCode;
			lastErrorTime = DateHelper.Now();

			// The interrupted code (Integer.MIN_VALUE + 3) is only logged as a warning and never
			// shown.
			if (errorCode == -2147483645) {
				logger.warn("Error_Interrupted: " + activity.getString(errorTextId));
				return false;
			} else if (errorCode == -124) {
				String errorText = activity.getString(errorTextId);

				// The message is the code text, a blank line, then the hint. The positive button
				// uses error_code_124_button and passes confirm on to the caller's callback.
				DialogHelper.showConfirmDialog(activity, (
						errorText + "\n\n" + activity.getString(StringIds.error_code_124_hint)),
						activity.getString(StringIds.error_dialog_title),
						activity.getString(StringIds.error_code_124_button),
						activity.getString(StringIds.button_close),

						new DialogHelper.DialogCallback() {
							public void onConfirm() {
								if(dialogCallback != null)
									dialogCallback.onConfirm();
							}
							// The caller's cancel runs first, then feedback is sent with the
							// company and user names when user data is present.
							public void onCancel() {
								if(dialogCallback != null)
									dialogCallback.onCancel();

								if (SelneRiaEngine.hasUserData())
									BaseApplication.getInstance2().sendFeedback(activity, SelneRiaEngine.getUserData().CompanyName, SessionManager.getInstance().getUserData().UserName);
							}
						});
				return false;
			} else if (errorCode == -32) {
				String errorText = activity.getString(errorTextId);

				// -32 offers registration: confirming starts RegistrationActivity with the app's
				// registration flags and agreement types. The caller's dialogCallback is not
				// called by either button.
				DialogHelper.showConfirmDialog(activity, (
						errorText + "\n\n" + activity.getString(StringIds.error_code_32_hint)),
						activity.getString(StringIds.error_code_32_title),
						activity.getString(StringIds.error_code_32_button),
						activity.getString(StringIds.button_close),

						new DialogHelper.DialogCallback() {
							public void onConfirm() {
								RegistrationActivity.startRegistration(activity, null, 0,
										BaseApplication.getInstance2().getRegistrationFlags(),
										BaseApplication.getInstance2().getAvailableAgreementTypes(),
										null, null
								);
							}
							public void onCancel() {
								// Do nothing
							}
						});
				return false;
			} else if (errorCode == -7) {
				// -7 counts as recoverable, so the default branch would label the button OK; here
				// the button is always button_close.
				DialogHelper.showMessageDialog(activity, errorTextId, StringIds.button_close, StringIds.error_dialog_title, dialogCallback);
				return false;
			} else if (errorCode == -1) {
				// With user data, the dialog offers to send logs; without it, a plain message is
				// shown whose cancel does not reach the caller's callback.
				if (SelneRiaEngine.hasUserData()) {
					String errorText = activity.getString(errorTextId);

					DialogHelper.showConfirmDialog(activity, (
							errorText + "\n\n" + activity.getString(StringIds.error_code_1_hint)),
							activity.getString(StringIds.error_code_1_title),
							activity.getString(StringIds.send_log_button),
							activity.getString(StringIds.button_ok),

							new DialogHelper.DialogCallback() {
								public void onConfirm() {
									// Send the merged log file to the server
									SelneRiaEngine.saveLog(SelneRiaEngine.getUserData().CompanyName,
											new File(BaseApplication.getInstance2().mergeLogFiles()),
											true, "Log wysłany w wyniku wystąpienia wyjątku System Internal na serwerze", null);

									if (dialogCallback != null)
										dialogCallback.onConfirm();
								}

								public void onCancel() {
									if (dialogCallback != null)
										dialogCallback.onCancel();
								}
							});
				} else {
					DialogHelper.showMessageDialog(activity, errorTextId, StringIds.button_ok, StringIds.error_dialog_title, new DialogHelper.DialogCallback() {
						public void onConfirm() {
							if (dialogCallback != null)
								dialogCallback.onConfirm();
						}

						public void onCancel() {
						}
					});
				}
				return false;
			} else {
				// Codes -159, -158, -153 and -14 are unrecoverable and get a Close button; all
				// other codes get OK. The caller's callback goes straight to the dialog.
				int okButtonTextId = isRecoverable(errorCode) ? StringIds.button_ok : StringIds.button_close;
				DialogHelper.showMessageDialog(activity, errorTextId, okButtonTextId, StringIds.error_dialog_title, dialogCallback);
			}
		}

		// Reached for unknown codes, for the default dialog branch and when a repeat was
		// suppressed.
		switch (errorCode) {
			case -109:
			case -108:
			case -107:
			case -106:
			case -103:
			case -102:
			case -101:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Gives the text id without type variants; unmapped codes give error_unknown.
	 */
	public static int getErrorTextId(final int errorCode) {
		return resolveErrorTextId(errorCode, null, null);
	}

	/**
	 * Unmapped codes keep error_unknown. Some codes share text: -110 and -111, -16 and -17, -20
	 * and -21. When data is given, the id from ClientObjTextHelper replaces this one as is, and
	 * that lookup needs a non-null context.
	 */
	public static int resolveErrorTextId(final int errorCode, final ClientObjDataExtended data, final Context context) {
		int errorTextId = StringIds.error_unknown;

		switch(errorCode) {
			case -10000: errorTextId = StringIds.error_code_10000; break;
			case 1: errorTextId = StringIds.error_code_positive_1; break;

			// The three codes just above Integer.MIN_VALUE (MIN_VALUE + 1 to + 3); MIN_VALUE + 1
			// reuses the text of -4.
			case -2147483647: errorTextId = StringIds.error_code_4; break;
			case -2147483646: errorTextId = StringIds.error_local_code_2; break;
			case -2147483645: errorTextId = StringIds.error_interrupted; break;

			case -170: errorTextId = StringIds.error_code_170; break;
			case -169: errorTextId = StringIds.error_code_169; break;
			case -168: errorTextId = StringIds.error_code_168; break;
			case -167: errorTextId = StringIds.error_code_167; break;
			case -166: errorTextId = StringIds.error_code_166; break;
			case -165: errorTextId = StringIds.error_code_165; break;
			case -164: errorTextId = StringIds.error_code_164; break;
			case -163: errorTextId = StringIds.error_code_163; break;
			case -162: errorTextId = StringIds.error_code_162; break;
			case -161: errorTextId = StringIds.error_code_161; break;
			case -160: errorTextId = StringIds.error_code_160; break;
			case -159: errorTextId = StringIds.error_code_159; break;
			case -158: errorTextId = StringIds.error_code_158; break;
			case -157: errorTextId = StringIds.error_code_157; break;
			case -156: errorTextId = StringIds.error_code_156; break;
			case -155: errorTextId = StringIds.error_code_155; break;
			case -154: errorTextId = StringIds.error_code_154; break;
			case -153: errorTextId = StringIds.error_code_153; break;

			case -147: errorTextId = StringIds.error_code_147; break;
			case -146: errorTextId = StringIds.error_code_146; break;
			case -145: errorTextId = StringIds.error_code_145; break;
			case -144: errorTextId = StringIds.error_code_144; break;
			case -143: errorTextId = StringIds.error_code_143; break;
			case -142: errorTextId = StringIds.error_code_142; break;
			case -141: errorTextId = StringIds.error_code_141; break;
			case -140: errorTextId = StringIds.error_code_140; break;

			case -134: errorTextId = StringIds.error_code_134; break;
			case -133: errorTextId = StringIds.error_code_133; break;
			case -132: errorTextId = StringIds.error_code_132; break;
			case -131: errorTextId = StringIds.error_code_131; break;
			case -130: errorTextId = StringIds.error_code_130; break;

			case -126: errorTextId = StringIds.error_code_126; break;
			case -125: errorTextId = StringIds.error_code_125; break;
			case -124: errorTextId = StringIds.error_code_124; break;
			case -123: errorTextId = StringIds.error_code_123; break;
			case -122: errorTextId = StringIds.error_code_122; break;
			case -121: errorTextId = StringIds.error_code_121; break;
			case -120: errorTextId = StringIds.error_code_120; break;
			case -119: errorTextId = StringIds.error_code_119; break;
			case -118: errorTextId = StringIds.error_code_118; break;
			case -117: errorTextId = StringIds.error_code_117; break;
			case -116: errorTextId = StringIds.error_code_116; break;
			case -115: errorTextId = StringIds.error_code_115; break;
			case -114: errorTextId = StringIds.error_code_114; break;
			case -113: errorTextId = StringIds.error_code_113; break;
			case -112: errorTextId = StringIds.error_code_112; break;
			case -111: errorTextId = StringIds.error_code_110_111; break;
			case -110: errorTextId = StringIds.error_code_110_111; break;
			case -109: errorTextId = StringIds.error_code_109; break;
			case -108: errorTextId = StringIds.error_code_108; break;
			case -107: errorTextId = StringIds.error_code_107; break;
			case -106: errorTextId = StringIds.error_code_106; break;
			case -105: errorTextId = StringIds.error_code_105; break;
			case -104: errorTextId = StringIds.error_code_104; break;
			case -103: errorTextId = StringIds.error_code_103; break;
			case -102: errorTextId = StringIds.error_code_102; break;
			case -101: errorTextId = StringIds.error_code_101; break;
			case -100: errorTextId = StringIds.error_code_100; break;

			case -41: errorTextId = StringIds.error_code_41; break;
			case -40: errorTextId = StringIds.error_code_40; break;
			case -39: errorTextId = StringIds.error_code_39; break;
			case -38: errorTextId = StringIds.error_code_38; break;
			case -37: errorTextId = StringIds.error_code_37; break;
			case -36: errorTextId = StringIds.error_code_36; break;
			case -35: errorTextId = StringIds.error_code_35; break;
			case -34: errorTextId = StringIds.error_code_34; break;
			case -33: errorTextId = StringIds.error_code_33; break;
			case -32: errorTextId = StringIds.error_code_32; break;
			case -31: errorTextId = StringIds.error_code_31; break;
			case -30: errorTextId = StringIds.error_code_30; break;

			case -27: errorTextId = StringIds.error_code_27; break;
			case -26: errorTextId = StringIds.error_code_26; break;
			case -25: errorTextId = StringIds.error_code_25; break;
			case -24: errorTextId = StringIds.error_code_24; break;
			case -23: errorTextId = StringIds.error_code_23; break;
			case -22: errorTextId = StringIds.error_code_22; break;
			case -21:
			case -20: errorTextId = StringIds.error_code_20_21; break;
			case -19: errorTextId = StringIds.error_code_19; break;
			case -18: errorTextId = StringIds.error_code_18; break;
			case -17: errorTextId = StringIds.error_code_16_17; break;
			case -16: errorTextId = StringIds.error_code_16_17; break;
			case -15: errorTextId = StringIds.error_code_15; break;
			case -14: errorTextId = StringIds.error_code_14; break;
			case -13: errorTextId = StringIds.error_code_13; break;
			case -12: errorTextId = StringIds.error_code_12; break;
			case -11: errorTextId = StringIds.error_code_11; break;
			case -10: errorTextId = StringIds.error_code_10; break;
			case -9: errorTextId = StringIds.error_code_9; break;
			case -8: errorTextId = StringIds.error_code_8; break;
			case -7: errorTextId = StringIds.error_code_7; break;
			case -6: errorTextId = StringIds.error_code_6; break;
			case -5: errorTextId = StringIds.error_code_5; break;
			case -4: errorTextId = StringIds.error_code_4; break;
			case -3: errorTextId = StringIds.error_code_3; break;
			case -2: errorTextId = StringIds.error_code_2; break;
			case -1: errorTextId = StringIds.error_code_1; break;
		}

		if (data != null) {
			errorTextId = ClientObjTextHelper.getResourceIdForClientObj(context, errorTextId, data);
		}

		return errorTextId;
	}

	/**
	 * Only four codes are unrecoverable; every other value, unmapped ones included, counts as
	 * recoverable.
	 */
	public static boolean isRecoverable(final int errorCode) {
		switch(errorCode) {
			case -159:
			case -158:
			case -153:
			case -14:
				return false;

			default: return true;
		}
	}

	public static boolean isNetworkError(final int errorCode) {
		return errorCode == -2147483646 || errorCode == -1;
	}

	public static boolean isTimeoutError(final int errorCode) {
		return errorCode == -142 || errorCode == -118 || errorCode == -109;
	}

	public static boolean isAccountBlocked(final int errorCode) {
		return errorCode == -170;
	}

	public static boolean isLoginRequired(final int errorCode) {
		return errorCode == -41;
	}

	/**
	 * -150 to -152 have no case in resolveErrorTextId, so their text resolves to error_unknown.
	 */
	public static boolean isPaymentError(final int errorCode) {
		switch(errorCode) {
			case -36:
			case -152:
			case -151:
			case -150:
				return true;

			default: return false;
		}
	}

	public static boolean isInternalError(final int errorCode) {
		switch (errorCode) {
			case -2147483647:
			case -4:
				return true;
			default:
				return false;
		}
	}

	/**
	 * handleError uses this to choose the logout dialog, ahead of the repeat check.
	 */
	public static boolean isUpdateRequired(final int errorCode) {
		switch (errorCode) {
			case -26:
			case -21:
			case -20:
				return true;
			default:
				return false;
		}
	}

	public static boolean isCancelledCode(int errorCode) {
		return errorCode == -108 || errorCode == -105 || errorCode == -9;
	}

	/**
	 * -148 and -149 have no case in resolveErrorTextId, so their text resolves to error_unknown.
	 */
	public static boolean isLicenseError(int errorCode) {
		return errorCode == -149 || errorCode == -148;
	}

	/**
	 * True for -104 and for the cancelled codes -108, -105 and -9.
	 */
	public static boolean isBlockingError(int errorCode) {
		return errorCode == -104 || isCancelledCode(errorCode);
	}
}

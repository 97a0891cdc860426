/*
 * Shows a read-only description of one object: its name, short address, distance, an HTML note, a
 * cover photo and an infographic, plus an optional reserve button. setupContent reads the object,
 * an optional base object and the button flag from the extras that start writes. It binds the
 * views and fills the text fields, using the base object for the address and distance when the
 * object lacks them. onSelneRiaDataReady then fetches both images asynchronously and decodes them
 * into their views. Pressing reserve sends no request here; it only returns RESULT_OK to the
 * caller.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButton;

import app.api.SelneRiaEngine;
import app.bitmap.ResourceCache;
import callbacks.ResultCallback;
import formatting.NumberFormats;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.res.ColorIds;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.tools.icons.ObjMediaData;
import pl.cysavo.tools.icons.ObjMediaDataList;
import pl.cysavo.tools.ui.ProgressLayout;
import pl.garbevio.m.comboclientmobile.model.BravaRaData;

public class BaseReservationDescriptionActivity extends ControllerActivity {

	/**
	 * Object being described, read from the intent in setupContent; the cover-photo click handler
	 * and both image requests read it.
	 */
	private ClientObjDataExtended objData;
	/**
	 * Optional fallback object, which may be null; when null, the address and distance come from
	 * objData alone.
	 */
	private ClientObjDataExtended baseData;
	private boolean showReserveButton;

	/**
	 * Launches the screen for a result, passing an empty Bundle as the start options. The three
	 * extra keys must match the ones read in setupContent. The caller gets RESULT_OK with
	 * requestCode only when reserve is pressed.
	 */
	public static void start(Activity activity, int requestCode, ClientObjDataExtended objData, ClientObjDataExtended baseData, boolean showReserveButton) {
		Intent intent = new Intent(activity, BaseReservationDescriptionActivity.class);

		intent.putExtra("OBJ_REQUEST_KEY", objData);
		intent.putExtra("BASE_REQUEST_KEY", baseData);
		intent.putExtra("SHOW_RESERVE_BUTTON_REQUEST_KEY", showReserveButton);

		Bundle b = new Bundle();
		activity.startActivityForResult(intent, requestCode, b);
	}

	@Override
	protected void setupContent(Bundle savedInstanceState) {
		super.setupContent(savedInstanceState);

		objData = (ClientObjDataExtended) getIntent().getSerializableExtra("OBJ_REQUEST_KEY");
		baseData = (ClientObjDataExtended) getIntent().getSerializableExtra("BASE_REQUEST_KEY");
		// Defaults to true, so a launch without this extra still shows the reserve button.
		showReserveButton = getIntent().getBooleanExtra("SHOW_RESERVE_BUTTON_REQUEST_KEY", true);

		setContentView(LayoutIds.reservationDescription);

		progressLayout = (ProgressLayout) findViewById(ViewIds.progressLayout);

		collapsingToolbar = (CollapsingToolbarLayout) findViewById(ViewIds.collapsingToolbar);
		distanceLayout = (ViewGroup) findViewById(ViewIds.distanceLayout);

		coverPhotoView = (ImageView) findViewById(ViewIds.coverPhoto);
		coverPhotoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the gallery only when the object supports several images and has at least
				// one cover photo; otherwise the tap does nothing.
				if (!objData.supportsMultiImages() || !objData.hasAnyCoverPhoto()) {
					return;
				}

				StaggeredGridActivity.launch(BaseReservationDescriptionActivity.this, objData.ObjName, objData.ObjId, ObjMediaData.MediaTypes.CoverPhoto, 2);
			}
		});

		infographicView = (ImageView) findViewById(ViewIds.infographic);
		objNameView = (TextView) findViewById(ViewIds.objName);
		addressView = (TextView) findViewById(ViewIds.address);
		distanceView = (TextView) findViewById(ViewIds.distance);
		noteView = (WebView) findViewById(ViewIds.note);

		reserveButton = (MaterialButton) findViewById(ViewIds.reserveButton);
		reserveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No data intent is attached, so the caller receives only RESULT_OK and must
				// already hold the object it passed in.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		reserveButton.setVisibility(showReserveButton ? View.VISIBLE : View.GONE);

		// Stays null when neither object has a sample record, leaving the subtitle and address
		// view empty.
		String address = null;

		// The address comes first from the object's own last sample record, then from the base
		// object's record, and otherwise stays null. For example, a null objData.LastSampleRec
		// with baseData.LastSampleRec set gives the base's short address.
		BravaRaData bravaRaData = objData.LastSampleRec;

		if (bravaRaData == null) {
			if (baseData != null) {
				bravaRaData = baseData.LastSampleRec;

				if (bravaRaData != null) {
					address = bravaRaData.getShortAddress();
				}
			}
		} else {
			address = bravaRaData.getShortAddress();
		}

		setupToolbarNoDrawer(ViewIds.toolbar, objData.ObjName, address, getPrimaryIconRes(), false, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		objNameView.setText(objData.ObjName);
		addressView.setText(address);

		// A positive object distance wins; otherwise the base object's distance is used, or 0 when
		// there is no base. For example, objData.distance 0 and baseData.distance 1.5 gives 1.5
		// and shows the distance row, while a result of 0 hides it.
		double distance = objData.distance > 0 ? objData.distance : (baseData != null ? baseData.distance : 0);

		distanceView.setText(NumberFormats.formatDistance(this, distance, 1));
		distanceLayout.setVisibility(distance > 0 ? View.VISIBLE : View.GONE);

		// The note is loaded as HTML with null MIME type and encoding, so the WebView uses its
		// defaults. The transparent background lets the layout behind it show through.
		noteView.loadData(objData.ObjNote, null, null);
		noteView.setBackgroundColor(Color.TRANSPARENT);

		collapsingToolbar.setCollapsedTitleTextColor(ResourceCache.getColor(this, ColorIds.titleText));
		// The expanded title is transparent, so the title text shows only once the toolbar
		// collapses.
		collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);
	}

	@Override
	protected void onSelneRiaDataReady(SelneRiaExtendedData selneRiaExtendedData, boolean initial) {

		// Cover photo and infographic are fetched as two separate requests. Each progress name is released
		// in its own onFinished, not in onSuccess, so a failed request still releases its progress.
		showProgress("cover_photo_action");
		SelneRiaEngine.getObjMediaData(objData.ObjId, ObjMediaData.MediaTypes.CoverPhoto, new ResultCallback<ObjMediaDataList>() {
			@Override
			public void onSuccess(ObjMediaDataList objMedia) {
				// Only the first media item is shown: its Content string is Base64-decoded to
				// bytes, then to a bitmap. An empty list leaves the view unchanged.
				if (objMedia.size() > 0) {
					ObjMediaData photo = objMedia.get(0);

					byte[] decoded = Base64.decode(photo.Content.getBytes(), Base64.DEFAULT);

					coverPhotoView.setImageBitmap(BitmapFactory.decodeByteArray(decoded, 0, decoded.length));
				}
			}

			// Errors are ignored, and the cover view keeps whatever image it already had.
			@Override
			public void onError(int error) {

			}

			@Override
			public void onFinished() {
				hideProgress("cover_photo_action");
			}
		});

		showProgress("infographic_action");
		SelneRiaEngine.getObjMediaData(objData.ObjId, ObjMediaData.MediaTypes.Infographic, new ResultCallback<ObjMediaDataList>() {
			@Override
			public void onSuccess(ObjMediaDataList objMedia) {
				// Same handling as the cover photo, applied to the infographic view.
				if (objMedia.size() > 0) {
					ObjMediaData photo = objMedia.get(0);

					byte[] decoded = Base64.decode(photo.Content.getBytes(), Base64.DEFAULT);

					infographicView.setImageBitmap(BitmapFactory.decodeByteArray(decoded, 0, decoded.length));
				}
			}

			@Override
			public void onError(int error) {

			}

			@Override
			public void onFinished() {
				hideProgress("infographic_action");
			}
		});
	}

	@Override
	protected boolean requiresLocation() {
		return false;
	}

	@Override
	public ProgressLayout getProgressLayout() {
		// Returns the layout bound in setupContent; it is null before that runs.
		return progressLayout;
	}

	@Nullable
	@Override
	protected FrameLayout getLoadingParent() {
		// Returns null, so no loading parent is offered; getProgressLayout supplies the progress
		// layout instead.
		return null;
	}

	@Override
	protected boolean hasRecData() {
		return false;
	}

	/**
	 * View references, all bound in setupContent.
	 */
	private CollapsingToolbarLayout collapsingToolbar;
	private ViewGroup distanceLayout;
	private ImageView coverPhotoView;
	private ImageView infographicView;
	private TextView objNameView;
	private TextView addressView;
	private TextView distanceView;
	private WebView noteView;
	private ProgressLayout progressLayout;
	private MaterialButton reserveButton;
}

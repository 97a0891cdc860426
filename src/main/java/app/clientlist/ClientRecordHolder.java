/*
 * Binds one position record to a list row. The row shows time and trip distance, fuel or
 * temperature, address, speed against the road limit, and an odometer/sensor panel, with a colour
 * strip and an icon. The client objects are indexed by ObjId once in the constructor. bindContent
 * looks up the record's object, fills the views, and then lets applyExtendedInfo set the final
 * visibilities. Virtual records get a short blank row and skip the rest. An address missing from
 * AddressResolver's cache is resolved later and written only if the holder still shows a record at
 * the same coordinates.
 */
package app.clientlist;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import app.async.ItemAdapter.ItemCallback;
import app.async.ItemAdapter.ItemViewHolder;
import app.async2.DelayedRunner;
import app.async2.DelayedRunner.ArgCallback;
import app.beacon.scan.RangeValueFormatter;
import app.beacons.AddressResolver;
import app.beacons.AddressResolver.AddressCallback;
import app.bitmap.ResourceCache;
import app.bitmap.ThemeResources;
import formatting.NumberFormats;
import res.AttrIds;
import app.res.ColorIds;
import app.res.StringIds;
import app.res.ViewIds;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.garbevio.m.comboclientmobile.model.BravaRaData;
import pl.garbevio.m.comboclientmobile.model.VehicleType;

/**
 * Row holder for one BravaRaData. Extra per-object data comes from the client list given at
 * construction, looked up by ObjId.
 */
public class ClientRecordHolder extends ItemViewHolder<BravaRaData> {
	/**
	 * One formatter is shared by every holder. It gives 24-hour time without a leading zero on the
	 * hour, e.g. 9:05:07.
	 */
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm:ss");

	/**
	 * Shared by all holders and keyed by resource id, so rows showing the same icon reuse one
	 * Drawable instance.
	 */
	private static HashMap<Integer, Drawable> drawableCache = new HashMap<Integer, Drawable>();

	/**
	 * Filled once in the constructor. A later client with the same ObjId replaces an earlier one,
	 * and a null list leaves the map empty, so bindContent finds no object.
	 */
	private HashMap<Integer, ClientObjDataExtended> extendedById = new HashMap<Integer, ClientObjDataExtended>();

	/**
	 * Read before any colour change, so bindContent can restore the layout's own speed colour
	 * after a row was tinted for speeding.
	 */
	private int defaultSpeedColor;

	private LinearLayout rowLayout;
	private View colorStrip;
	private ImageView iconView;
	private TextView timeView, fuelView, addressView;
	private TextView speedView;
	private ViewGroup sensorPanel;

	public TextView odometerLabel, fuelLabel, sensorLabel, odometerView, sensorValueView, batteryView;
	private View selectionMarker;

	public ClientRecordHolder(Context context, View contentView, boolean undoable, long itemId,
			List<ClientObjDataExtended> clients, ItemCallback<BravaRaData> callback) {
		super(context, contentView, undoable, itemId, callback);

		if (clients != null) {
			for (ClientObjDataExtended client : clients) {
				// Null entries are skipped rather than indexed.
				if (client != null) extendedById.put(client.ObjId, client);
			}
		}

		selectionMarker = contentView.findViewById(ViewIds.selection_marker);
		rowLayout = (LinearLayout) contentView.findViewById(ViewIds.row_layout);
		colorStrip = contentView.findViewById(ViewIds.color_strip);
		iconView = (ImageView) contentView.findViewById(ViewIds.icon);
		timeView = (TextView) contentView.findViewById(ViewIds.time_text);
		fuelView = (TextView) contentView.findViewById(ViewIds.fuel_text);
		addressView = (TextView) contentView.findViewById(ViewIds.address_text);
		speedView = (TextView) contentView.findViewById(ViewIds.speed_text);
		defaultSpeedColor = speedView.getTextColors().getDefaultColor();
		sensorPanel = (ViewGroup) contentView.findViewById(ViewIds.sensor_panel);

		sensorPanel.setBackground(ResourceCache.getColorDrawable(context, ColorIds.neutral));

		odometerLabel = (TextView) contentView.findViewById(ViewIds.odometer_label);
		fuelLabel = (TextView) contentView.findViewById(ViewIds.fuel_label);
		sensorLabel = (TextView) contentView.findViewById(ViewIds.sensor_label);
		odometerView = (TextView) contentView.findViewById(ViewIds.odometer_value);
		sensorValueView = (TextView) contentView.findViewById(ViewIds.sensor_value);
		batteryView = (TextView) contentView.findViewById(ViewIds.battery_value);

		attachClickListeners(callback);
	}

	private void updateColors(ClientObjDataExtended obj, BravaRaData rec) {
		// The strip's background must be a GradientDrawable or this cast throws. With active
		// false, getStatusColor yields only the active colour (3D fix) or the no-GPS colour.
		GradientDrawable strip = (GradientDrawable) colorStrip.getBackground();
		strip.setColor(getStatusColor(context, rec, false));

		// Without a client object the icon is not touched and keeps whatever it last showed.
		if (obj != null) iconView.setImageDrawable(getCachedDrawable(obj.getListImageResourceId(context)));
	}

	private void applyExtendedInfo(ClientObjDataExtended obj) {
		// Called last by bindContent, so these visibilities override the ones it set. SIM-card
		// objects lose the speed text and the sensor panel.
		colorStrip.setVisibility(View.VISIBLE);
		iconView.setVisibility(View.VISIBLE);
		fuelView.setVisibility(obj.IsFuelVehicle || obj.IsTempFirstSensor ? View.VISIBLE : View.GONE);
		addressView.setVisibility(View.VISIBLE);
		speedView.setVisibility(View.VISIBLE);
		sensorPanel.setVisibility(View.VISIBLE);

		if (obj.IsSIMCard) {
			hideSensorViews(obj);
		}

		if (obj.ObjType == VehicleType.Building.getValue()) {
			showBuildingInfo(obj);
		}

		if (obj.ObjType == VehicleType.Bike.getValue()) {
			showBikeInfo(obj);
		}
	}

	private void hideSensorViews(ClientObjDataExtended obj) {
		speedView.setVisibility(View.GONE);
		sensorPanel.setVisibility(View.GONE);
	}

	private void showBuildingInfo(ClientObjDataExtended obj) {
	}

	private void showBikeInfo(ClientObjDataExtended obj) {
	}

	/**
	 * No record or no 3D fix gives status_no_gps. Otherwise, when active is true, a stale record
	 * or a stopped engine gives status_inactive, and everything else gives status_active. Example:
	 * fix present, active true, record actual but engine off, result status_inactive.
	 */
	public static int getStatusColor(Context context, BravaRaData rec, boolean active) {
		if (rec != null && rec.isGpsValid3d()) {
			if (active && (!rec.isActual() || !rec.isEngineOn())) {
				return ResourceCache.getColor(context, ColorIds.status_inactive);
			} else {
				return ResourceCache.getColor(context, ColorIds.status_active);
			}
		} else {
			return ResourceCache.getColor(context, ColorIds.status_no_gps);
		}
	}

	/**
	 * With a 3D fix both branches give status_active, so active has no effect. Without a fix the
	 * result is status_no_gps.
	 */
	public static int getFuelColor(Context context, BravaRaData rec, boolean active) {
		if (rec != null && rec.isGpsValid3d()) {
			if (active && (!rec.isActual() || !rec.isEngineOn())) {
				return ResourceCache.getColor(context, ColorIds.status_active);
			} else {
				return ResourceCache.getColor(context, ColorIds.status_active);
			}
		} else {
			return ResourceCache.getColor(context, ColorIds.status_no_gps);
		}
	}

	/**
	 * With a fix and active true, a stale record or a stopped engine gives status_active. Every
	 * other case, including no fix, gives status_inactive.
	 */
	public static int getEngineColor(Context context, BravaRaData rec, boolean active) {
		if (rec != null && rec.isGpsValid3d()) {
			if (active && (!rec.isActual() || !rec.isEngineOn())) {
				return ResourceCache.getColor(context, ColorIds.status_active);
			} else {
				return ResourceCache.getColor(context, ColorIds.status_inactive);
			}
		} else {
			return ResourceCache.getColor(context, ColorIds.status_inactive);
		}
	}

	private Drawable getCachedDrawable(int resourceId) {
		// Loads the drawable on the first request for an id and stores it. The colour filter is
		// cleared on every call because the instance is shared between rows.
		Drawable drawable = drawableCache.get(resourceId);
		if (drawable == null) {
			drawable = context.getResources().getDrawable(resourceId);
			drawableCache.put(resourceId, drawable);
		}
		drawable.clearColorFilter();
		return drawable;
	}

	private void updateAddressColor(BravaRaData rec) {
		// The warning colour applies only when a location exists but GPS is invalid. Records with
		// no location use the neutral colour.
		if (rec != null && rec.hasLocation() && !rec.isGpsValid()) {
			addressView.setTextColor(ResourceCache.getColor(context, ColorIds.gps_invalid));
		} else {
			addressView.setTextColor(ResourceCache.getColor(context, ColorIds.neutral));
		}
	}

	@Override
	protected void bindContent(final BravaRaData rec) {
		// A null record leaves the row as it was last bound.
		if (rec == null) return;

		// Virtual rows shrink to 24dp, hide every content view and return before the client
		// lookup.
		if (rec.IsVirtual) {
			rowLayout.setBackgroundColor(ResourceCache.getColor(context, ColorIds.virtual_row_background));

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rowLayout.getLayoutParams();

			params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					24, context.getResources().getDisplayMetrics());
			rowLayout.setLayoutParams(params);

			colorStrip.setVisibility(View.GONE);
			timeView.setVisibility(View.GONE);
			fuelView.setVisibility(View.GONE);
			addressView.setVisibility(View.GONE);
			speedView.setVisibility(View.GONE);
			sensorPanel.setVisibility(View.GONE);

			return;
		}

		{
			// Holders are recycled, so a normal row must undo the virtual branch: the height goes
			// back to 72dp and all views become visible again.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rowLayout.getLayoutParams();
			params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					72, context.getResources().getDisplayMetrics());
			rowLayout.setLayoutParams(params);

			// The selection marker shows only when the holder is undoable and the record is
			// selected. Otherwise the theme's row background attribute is restored.
			if (undoable && rec.IsSelected) {
				selectionMarker.setVisibility(View.VISIBLE);
				rowLayout.setBackgroundColor(ResourceCache.getColor(context, ColorIds.selected_row_background));
			} else {
				selectionMarker.setVisibility(View.INVISIBLE);

				int bgId = ThemeResources.getThemeResourceId(context, AttrIds.row_background);
				rowLayout.setBackgroundResource(bgId);
			}

			colorStrip.setVisibility(View.VISIBLE);
			timeView.setVisibility(View.VISIBLE);
			fuelView.setVisibility(View.VISIBLE);
			addressView.setVisibility(View.VISIBLE);
			speedView.setVisibility(View.VISIBLE);
			sensorPanel.setVisibility(View.VISIBLE);
		}

		ClientObjDataExtended obj = extendedById.get(rec.ObjId);

		updateColors(obj, rec);

		// update text fields
		{
			// Shows the record time, then " - ", then CalcDist with the distance unit.
			timeView.setText(timeFormat.format(rec.RecTime.toDate()) + " - "
					+ NumberFormats.numberFormat.format(rec.CalcDist) + " " + context.getString(StringIds.unit_distance));

			// sensors...
			if (obj != null) {
				// A fuel vehicle shows its fuel amount. A temperature-only object shows its first
				// temperature sensor, formatted with that sensor's unit.
				if (obj.IsFuelVehicle || obj.IsTempFirstSensor) {
					fuelView.setText(obj.IsFuelVehicle ? NumberFormats.numberFormat.format(rec.SensorFuel) + " " + context.getString(StringIds.unit_fuel)
							: new RangeValueFormatter(obj.Temp1Unit, -126, 126,true).getFormattedValue(rec.SensorTemp1));

					sensorPanel.setVisibility(View.VISIBLE);
				}
				else {
					// Objects with neither sensor hide the fuel text and the sensor panel here.
					fuelView.setVisibility(View.GONE);
					sensorPanel.setVisibility(View.GONE);
				}
			}

			// Clears strike-through left on the time text by a deleted record bound earlier. The
			// deleted branch below sets it again.
			timeView.setPaintFlags(addressView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

			if (!rec.isGpsValid()) {
				addressView.setText(StringIds.no_gps);
			}
			else if (rec.isCalcDeleted()) {
				addressView.setText(StringIds.deleted);

				timeView.setPaintFlags(addressView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
			else {
				// Lat and Lon are stored as degrees times 1e6, as the division below shows; e.g.
				// 52229676 becomes 52.229676.
				String addr = AddressResolver.getInstance().getAddress(rec.Lat, rec.Lon);
				if (addr != null) {
					addressView.setText(BravaRaData.getShortAddress(addr));
				}
				else {
					// A placeholder stays until the delayed lookup writes an address.
					addressView.setText("...");

					// perform delayed resolve
					final LatLng location = new LatLng(rec.Lat / 1000000.0, rec.Lon / 1000000.0);
					// By the time 1000 has elapsed the row may show another record, so the
					// coordinate check against the current item drops the result in that case. The
					// short address stored on rec is tried before a fresh resolve.
					DelayedRunner.postDelayedWithArg(new ArgCallback() {
						@Override
						public void onDelayedResult(Object arg) {
							LatLng current = (LatLng) arg;
							if (getItem() != null && getItem().Lat == current.latitude * 1e6
									&& getItem().Lon == current.longitude * 1e6) {
								String addr = rec.getShortAddress();
								if (addr != null && addr.length() > 0) {
									addressView.setText(addr);
								}
								else {
									AddressResolver.getInstance().resolveAddress(rec.Lat, rec.Lon, false,
											new AddressCallback() {
										@Override
										public void onAddressResolved(String address) {
											LatLng current = (LatLng) arg;
											if (getItem() != null && getItem().Lat == current.latitude * 1e6
													&& getItem().Lon == current.longitude * 1e6) {
												addressView.setText(BravaRaData.getShortAddress(address));
											}
										}

										@Override
										public void onAddressError(int status, Exception e) {
											LatLng current = (LatLng) arg;
											if (getItem() != null && getItem().Lat == current.latitude * 1e6
													&& getItem().Lon == current.longitude * 1e6) {
												// status goes to setText(int), so it is read as a
												// string resource id.
												addressView.setText(status);
											}
										}

										@Override
										public void onAddressCancelled() {
										}
									});
								}
							}
						}
					}, 1000, location);
				}
			}

			speedView.setText(rec.Speed + " " + context.getResources().getString(StringIds.unit_speed));

			// The excess is counted only when a limit is known. Example: limit 50 and speed 78
			// give 28, which is above 20, so the far-over colour is used. Speed 53 gives 3, so the
			// default colour is used.
			int overLimit = rec.RoadSpeedLimit > 0 ? (rec.Speed - rec.RoadSpeedLimit) : 0;
			speedView.setTextColor(overLimit > 20 ?
					ResourceCache.getColor(context, ColorIds.speed_far_over_limit)
					: (overLimit > 5 ? ResourceCache.getColor(context, ColorIds.speed_over_limit) : defaultSpeedColor));

			// Forces the panel visible again. When a client object exists, applyExtendedInfo at
			// the end decides its final state.
			sensorPanel.setVisibility(View.VISIBLE);

			// findViewById returns null when the layout has no odometer label, so layouts without
			// one skip this whole panel.
			if (odometerLabel != null) {
				odometerLabel.setText(StringIds.odometer);
				odometerView.setText(NumberFormats.numberFormat.format(rec.CalcOdometer) + " " + context.getString(StringIds.unit_distance));
				if (obj != null) {
					// fuelLabel is reused as the caption for sensorValueView. It reads rotation
					// when the object has that sensor, otherwise battery, with "---" when the
					// object has no battery.
					if (obj.IsSensorRota) {
						fuelLabel.setText(StringIds.rota);
						sensorValueView.setText(new RangeValueFormatter(context.getString(StringIds.unit_rota)).getFormattedValue(rec.SensorRota));
					} else {
						fuelLabel.setText(StringIds.battery);
						sensorValueView.setText(obj.HasBattery ? rec.BatteryLevel : "---");
					}
					// Only objects with both fuel and a first temperature sensor show the
					// temperature here. The rest show the GSM signal level.
					if (obj.IsFuelVehicle && obj.IsTempFirstSensor) {
						sensorLabel.setText(obj.Temp1InputName);
						batteryView.setText(new RangeValueFormatter(obj.Temp1Unit).getFormattedValue(rec.SensorTemp1));
					}
					else {
						sensorLabel.setText(StringIds.gsm_signal);
						batteryView.setText(rec.GsmSignalLevel);
					}
				}
			}
		}

		updateAddressColor(rec);

		// Runs last so its visibility choices win over the ones set above.
		if (obj != null) applyExtendedInfo(obj);
	}

	@Override
	public View getContentView() {
		return rowLayout;
	}

	@Override
	public View getTransitionView() {
		return rowLayout;
	}

	@Override
	public UndoBehavior getUndoBehavior() {
		return UndoBehavior.NoUndo;
	}

	@Override
	protected String getTransitionName(BravaRaData item) {
		// Null items get no transition name.
		return item != null ? Long.toString(item.RecId) : null;
	}
}

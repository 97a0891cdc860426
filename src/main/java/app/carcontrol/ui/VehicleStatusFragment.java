/*
 * Draws a status panel for one vehicle from a ClientObjDataExtended: gauges for rotation, speed
 * and fuel, plus odometer, temperature, supply voltage, battery level and driver name. setClient
 * stores the client and redraws only after onCreateView has inflated the layout and looked up the
 * widgets. A client set earlier is drawn at the end of onCreateView. updateView shows or hides
 * each section by the client's sensor flags and, for speed, rotation, voltage and battery, by
 * whether the latest record is recent.
 */
package app.carcontrol.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.beacon.scan.RangeValueFormatter;
import app.bitmap.ResourceCache;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import formatting.NumberFormats;
import app.errors.AppLog;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.view.ThermometerView;
import pl.cysavo.tools.date.DateHelper;
import pl.garbevio.m.comboclientmobile.model.BravaRaData;
import pl.pawelkleczkowski.customgauge.CustomGauge;

public class VehicleStatusFragment extends Fragment
{
	/**
	 * Static, so one formatter is shared by every instance for odometer text.
	 */
	private static RangeValueFormatter odometerFormatter = new RangeValueFormatter(null);

	private View rootView;
	private FrameLayout summaryContainer, fuelContainer, rotaContainer;
	private LinearLayout voltageContainer, batteryContainer;
	private CustomGauge rotaGauge, speedGauge, fuelGauge;
	private TextView odometerText, odometerLabel, tempText, speedText, fuelText, rotaText, voltageText, batteryText, driverNameText;
	private ThermometerView thermometer;
	private ImageView batteryIcon;
	private View batteryDivider;

	private ClientObjDataExtended client;

	/**
	 * Maps a level string such as "67%" to one of seven icons, with bands breaking at 25, 40, 55,
	 * 70, 85 and 95; "67%" parses to 67 and picks the below-70 icon.
	 */
	private int batteryIconFor(String value)
	{
		int i;

		try
		{
			i = Integer.parseInt(value.replace("%", ""));
		}
		catch (Exception ex)
		{
			// Text that does not parse, or a null value whose replace call throws, is logged and
			// treated as 50, which selects the below-55 icon.
			AppLog.error("BatteryLevel", ex);

			i = 50;
		}

		if (i < 25)
		{
			return DrawableIds.batteryBelow25;
		}
		else if (i < 40)
		{
			return DrawableIds.batteryBelow40;
		}
		else if (i < 55)
		{
			return DrawableIds.batteryBelow55;
		}
		else if (i < 70)
		{
			return DrawableIds.batteryBelow70;
		}
		else if (i < 85)
		{
			return DrawableIds.batteryBelow85;
		}
		else if (i < 95)
		{
			return DrawableIds.batteryBelow95;
		}
		else
		{
			return DrawableIds.batteryFull;
		}
	}

	private void updateView(ClientObjDataExtended client, boolean allowAnimation)
	{
		// Gauges restart from zero only when the client object changed, rather than continuing
		// from the previous client's values.
		if (allowAnimation)
		{
			rotaGauge.setValue(0);
			speedGauge.setValue(0);
			fuelGauge.setValue(0);
		}

		if (client != null && client.getBravaRaData() != null)
		{
			// a record older than 3 minutes is treated as offline
			boolean isDataOnline = DateHelper.GetMinutesDiff(DateHelper.Now(), client.getBravaRaData().RecTime.toDate()) <= 3;

			if (client.getBravaRaData() != null)
			{
				if (client.IsSensorRota)
				{
					rotaContainer.setVisibility(View.VISIBLE);
					// With stale data the gauge drops to 0 and the text shows "-" instead of an
					// old reading.
					rotaGauge.setValue(isDataOnline ? client.getBravaRaData().SensorRota : 0);
					rotaText.setText(isDataOnline ? Integer.toString(client.getBravaRaData().SensorRota) : "-");
				}
				else
				{
					rotaContainer.setVisibility(View.GONE);
				}

				speedGauge.setValue(isDataOnline ? client.getBravaRaData().Speed : 0);
				speedText.setText(isDataOnline ? Integer.toString(client.getBravaRaData().Speed) : "-");

				// A zero or negative odometer hides both the value and its label.
				if (client.getBravaRaData().CalcOdometer > 0)
				{
					odometerText.setText(odometerFormatter.getFormattedValue((float)client.getBravaRaData().CalcOdometer));
					odometerText.setVisibility(View.VISIBLE);
					odometerLabel.setVisibility(View.VISIBLE);
				}
				else
				{
					odometerText.setVisibility(View.GONE);
					odometerLabel.setVisibility(View.GONE);
				}

				// The fuel section depends only on a positive tank size, not on data age. The
				// gauge's end value is the tank size, so 30 litres in a 60 litre tank fills half
				// the dial.
				if (client.FuelTank > 0)
				{
					fuelContainer.setVisibility(View.VISIBLE);
					fuelGauge.setValue((int)client.getStandarizedSensorFuel());
					fuelGauge.setEndValue((int)client.FuelTank);
					// The text rounds while the gauge truncates: 29.6 reads 30 in text but sets
					// the gauge to 29.
					fuelText.setText(Integer.toString((int)Math.round(client.getStandarizedSensorFuel())));
				}
				else
				{
					fuelContainer.setVisibility(View.GONE);
				}

				driverNameText.setText(client.getBravaRaData().DriverName);
				// The name row is hidden when the name is null or empty.
				driverNameText.setVisibility((client.getBravaRaData().DriverName == null || client.getBravaRaData().DriverName.equals("")) ? View.GONE : View.VISIBLE);
			}
			else
			{
				if (client.IsSensorRota)
				{
					rotaContainer.setVisibility(View.VISIBLE);
					rotaGauge.setValue(0);
				}
				else
				{
					rotaContainer.setVisibility(View.GONE);
				}

				speedGauge.setValue(0);

				if (client.FuelTank > 0)
				{
					fuelContainer.setVisibility(View.VISIBLE);
					fuelGauge.setValue(0);
				}
				else
				{
					fuelContainer.setVisibility(View.GONE);
				}

				driverNameText.setVisibility(View.GONE);
			}

			// A first-sensor reading of -126 or lower counts as no reading and hides both the
			// temperature text and the thermometer.
			if(client.IsTempFirstSensor && client.LastSampleRec != null && client.LastSampleRec.SensorTemp1 > -126)
			{
				tempText.setVisibility(View.VISIBLE);

				thermometer.setVisibility(View.VISIBLE);
				thermometer.setTemperature(client.LastSampleRec.SensorTemp1);

				tempText.setText(client.LastSampleRec.SensorTemp1 + " " + client.Temp1Unit);

				// Colour bands are below 0, below 25, below 35, and 35 or more; for example, 30
				// degrees selects the warm colour.
				if(client.LastSampleRec.SensorTemp1 < 0)
					thermometer.setThermometerColor(ResourceCache.getColor(getContext(), ColorIds.temperatureFreezing));
				else if(client.LastSampleRec.SensorTemp1 < 25)
					thermometer.setThermometerColor(ResourceCache.getColor(getContext(), ColorIds.temperatureCool));
				else if(client.LastSampleRec.SensorTemp1 < 35)
					thermometer.setThermometerColor(ResourceCache.getColor(getContext(), ColorIds.temperatureWarm));
				else
					thermometer.setThermometerColor(ResourceCache.getColor(getContext(), ColorIds.temperatureHot));
			}
			else
			{
				tempText.setVisibility(View.GONE);
				thermometer.setVisibility(View.GONE);
			}

			// Voltage and battery need a last sample and a recent record; otherwise both sections
			// and their divider are hidden.
			if(client.LastSampleRec != null && isDataOnline)
			{
				if(client.HasSensorAcc)
				{
					voltageContainer.setVisibility(View.VISIBLE);
					voltageText.setText(NumberFormats.numberFormat.format(client.LastSampleRec.SensorAcc) + " V");
				}
				else
				{
					voltageContainer.setVisibility(View.GONE);
				}

				if (client.isAtina())
				{
					batteryContainer.setVisibility(View.VISIBLE);
					batteryText.setText(client.LastSampleRec.BatteryLevel);
					batteryIcon.setImageResource(batteryIconFor(client.LastSampleRec.BatteryLevel));
				}
				else
				{
					batteryContainer.setVisibility(View.GONE);
				}

				// The divider follows HasSensorAcc and HasBattery, while the battery section
				// itself follows isAtina().
				batteryDivider.setVisibility((client.HasSensorAcc && client.HasBattery) ? View.VISIBLE : View.GONE);
			}
			else
			{
				voltageContainer.setVisibility(View.GONE);
				batteryContainer.setVisibility(View.GONE);
				batteryDivider.setVisibility(View.GONE);
			}
		}
		else
		{
			// With no client or no record, gauges go to zero and texts are cleared, but section
			// visibility keeps its previous state.
			rotaGauge.setValue(0);
			speedGauge.setValue(0);
			fuelGauge.setValue(0);

			speedText.setText(null);
			fuelText.setText(null);
			rotaText.setText(null);
			odometerText.setText(null);
		}
	}

	public void setClient(ClientObjDataExtended client)
	{
		// Compares references, so passing the same instance again redraws without resetting the
		// gauges.
		boolean allowAnimation = this.client != client;

		this.client = client;

		// Before the view exists the client is only stored; onCreateView draws it later.
		if(rootView != null)
			updateView(client, allowAnimation);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(LayoutIds.layoutVehicleStatus, container, false);

		summaryContainer = rootView.findViewById(ViewIds.summaryContainerId);
		fuelContainer = rootView.findViewById(ViewIds.fuelContainerId);
		rotaContainer = rootView.findViewById(ViewIds.rotaContainerId);

		rotaGauge = rootView.findViewById(ViewIds.rotaGaugeId);
		speedGauge = rootView.findViewById(ViewIds.speedGaugeId);
		fuelGauge = rootView.findViewById(ViewIds.fuelGaugeId);

		odometerText = rootView.findViewById(ViewIds.odometerTextId);
		odometerLabel = rootView.findViewById(ViewIds.odometerLabelId);
		tempText = rootView.findViewById(ViewIds.tempTextId);

		speedText = rootView.findViewById(ViewIds.speedTextId);
		fuelText = rootView.findViewById(ViewIds.fuelTextId);
		rotaText = rootView.findViewById(ViewIds.rotaTextId);

		thermometer = rootView.findViewById(ViewIds.thermometerId);

		voltageContainer = rootView.findViewById(ViewIds.voltageContainerId);
		voltageText = rootView.findViewById(ViewIds.voltageTextId);

		batteryContainer = rootView.findViewById(ViewIds.batteryContainerId);
		batteryText = rootView.findViewById(ViewIds.batteryTextId);
		batteryIcon = rootView.findViewById(ViewIds.batteryIconId);

		driverNameText = rootView.findViewById(ViewIds.driverNameTextId);

		batteryDivider = rootView.findViewById(ViewIds.batteryDividerId);

		// The first draw always resets the gauges to zero before setting values.
		if (client != null)
			updateView(client, true);

		return rootView;
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
}

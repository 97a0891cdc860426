/*
 * Shows input state in a fragment in two separate ways: labels for mapped inputs and a "1" or "0"
 * for each bit of a raw byte frame. onCreateView inflates the layout, keeps every TextView in a
 * field and builds viewsByInput from input ids to the check-box and edit-box views.
 * updateFromInputData writes string resources through that map, while updateFromBytes writes bit
 * digits straight into the byte/bit views. Both updates run their work on the UI thread and read
 * the fields set in onCreateView, so they need the view to exist and the fragment to have an
 * activity.
 */
package app.carcontrol.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;

import app.async.ProgressFragment;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import pl.cysavo.pda.android.shared.data.ObjInputMapData;

/**
 * Every view field below is null until onCreateView assigns it, and getProgressContainer supplies
 * the base class's container from the inflated view.
 */
public class InputStatusFragment extends ProgressFragment {
    /**
     * The check-box and edit-box views get text only through viewsByInput, never by field name.
     */
    private TextView checkBox0Text;
    private TextView checkBox1Text;
    private TextView checkBox2Text;
    private TextView checkBox3Text;
    private TextView checkBox4Text;
    private TextView checkBox5Text;
    private TextView checkBox6Text;
    private TextView checkBox7Text;
    private TextView checkBox8Text;
    private TextView checkBox9Text;
    private TextView checkBox10Text;
    private TextView checkBox11Text;
    private TextView checkBox12Text;
    private TextView checkBox13Text;
    private TextView checkBox14Text;
    private TextView checkBox15Text;

    private TextView editBox0Text;
    private TextView editBox1Text;
    private TextView editBox2Text;
    private TextView editBox3Text;
    private TextView editBox4Text;
    private TextView editBox5Text;
    private TextView editBox6Text;
    private TextView editBox7Text;
    private TextView editBox8Text;
    private TextView editBox9Text;

    /**
     * Each byte/bit view is written directly by updateFromBytes with "1" when its bit is set and
     * "0" otherwise.
     */
    private TextView byte1Bit0Text;
    private TextView byte1Bit1Text;
    private TextView byte1Bit2Text;
    private TextView byte1Bit3Text;
    private TextView byte1Bit4Text;
    private TextView byte1Bit5Text;
    private TextView byte1Bit6Text;
    private TextView byte1Bit7Text;

    private TextView byte2Bit0Text;
    private TextView byte2Bit1Text;

    private TextView byte3Bit0Text;
    private TextView byte3Bit1Text;
    private TextView byte3Bit2Text;

    private TextView byte4Bit0Text;
    private TextView byte4Bit1Text;
    private TextView byte4Bit2Text;
    private TextView byte4Bit3Text;
    private TextView byte4Bit4Text;
    private TextView byte4Bit5Text;
    private TextView byte4Bit6Text;
    private TextView byte4Bit7Text;

    private TextView byte5Bit0Text;
    private TextView byte5Bit1Text;
    private TextView byte5Bit2Text;
    private TextView byte5Bit3Text;
    private TextView byte5Bit4Text;
    private TextView byte5Bit5Text;
    private TextView byte5Bit6Text;
    private TextView byte5Bit7Text;

    /**
     * Maps the integer value of a DeviceInput to its view; it stays null until onCreateView, so an
     * earlier lookup would throw.
     */
    private HashMap<Integer, TextView> viewsByInput = null;

    /**
     * Sets the string resource textId on the view mapped to id; a null id or an id not in the map
     * is ignored, and views that are not named keep their current text.
     */
    private void setTextById(Integer id, int textId) {
        if(id != null) {
            if(viewsByInput.containsKey(id)) {
                viewsByInput.get(id).setText(getString(textId));
            }
        }
    }

    /**
     * Inflates the layout, keeps a reference to each TextView and rebuilds viewsByInput, so the
     * map always points at the views of the current layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is added to container by the fragment
        // framework; attaching it here as well would add it twice.
        View view = inflater.inflate(LayoutIds.D, container, false);

        byte1Bit0Text = (TextView) view.findViewById(ViewIds.m0);
        byte1Bit1Text = (TextView) view.findViewById(ViewIds.n0);
        byte1Bit2Text = (TextView) view.findViewById(ViewIds.u0);
        byte1Bit3Text = (TextView) view.findViewById(ViewIds.v0);
        byte1Bit4Text = (TextView) view.findViewById(ViewIds.w0);
        byte1Bit5Text = (TextView) view.findViewById(ViewIds.x0);
        byte1Bit6Text = (TextView) view.findViewById(ViewIds.y0);
        byte1Bit7Text = (TextView) view.findViewById(ViewIds.z0);
        byte5Bit0Text = (TextView) view.findViewById(ViewIds.A0);
        byte5Bit1Text = (TextView) view.findViewById(ViewIds.B0);
        byte5Bit2Text = (TextView) view.findViewById(ViewIds.o0);
        byte5Bit3Text = (TextView) view.findViewById(ViewIds.p0);
        byte5Bit4Text = (TextView) view.findViewById(ViewIds.q0);
        byte5Bit5Text = (TextView) view.findViewById(ViewIds.r0);
        byte5Bit6Text = (TextView) view.findViewById(ViewIds.s0);
        byte5Bit7Text = (TextView) view.findViewById(ViewIds.t0);

        checkBox0Text = (TextView) view.findViewById(ViewIds.C0);
        checkBox1Text = (TextView) view.findViewById(ViewIds.D0);
        checkBox2Text = (TextView) view.findViewById(ViewIds.K0);
        checkBox3Text = (TextView) view.findViewById(ViewIds.L0);
        checkBox4Text = (TextView) view.findViewById(ViewIds.M0);
        checkBox5Text = (TextView) view.findViewById(ViewIds.N0);
        checkBox6Text = (TextView) view.findViewById(ViewIds.O0);
        checkBox7Text = (TextView) view.findViewById(ViewIds.P0);
        checkBox8Text = (TextView) view.findViewById(ViewIds.Q0);
        checkBox9Text = (TextView) view.findViewById(ViewIds.R0);
        checkBox10Text = (TextView) view.findViewById(ViewIds.E0);
        checkBox11Text = (TextView) view.findViewById(ViewIds.F0);
        checkBox12Text = (TextView) view.findViewById(ViewIds.G0);
        checkBox13Text = (TextView) view.findViewById(ViewIds.H0);
        checkBox14Text = (TextView) view.findViewById(ViewIds.I0);
        checkBox15Text = (TextView) view.findViewById(ViewIds.J0);

        byte2Bit0Text = (TextView) view.findViewById(ViewIds.D3);
        byte2Bit1Text = (TextView) view.findViewById(ViewIds.E3);

        byte4Bit0Text = (TextView) view.findViewById(ViewIds.F3);
        byte4Bit1Text = (TextView) view.findViewById(ViewIds.G3);
        byte4Bit2Text = (TextView) view.findViewById(ViewIds.H3);
        byte4Bit3Text = (TextView) view.findViewById(ViewIds.I3);
        byte4Bit4Text = (TextView) view.findViewById(ViewIds.J3);
        byte4Bit5Text = (TextView) view.findViewById(ViewIds.K3);
        byte4Bit6Text = (TextView) view.findViewById(ViewIds.L3);
        byte4Bit7Text = (TextView) view.findViewById(ViewIds.M3);

        byte3Bit0Text = (TextView) view.findViewById(ViewIds.O3);
        byte3Bit1Text = (TextView) view.findViewById(ViewIds.N3);
        byte3Bit2Text = (TextView) view.findViewById(ViewIds.Z3);

        editBox0Text = (TextView) view.findViewById(ViewIds.P3);
        editBox1Text = (TextView) view.findViewById(ViewIds.Q3);
        editBox2Text = (TextView) view.findViewById(ViewIds.R3);
        editBox3Text = (TextView) view.findViewById(ViewIds.S3);
        editBox4Text = (TextView) view.findViewById(ViewIds.T3);
        editBox5Text = (TextView) view.findViewById(ViewIds.U3);
        editBox6Text = (TextView) view.findViewById(ViewIds.V3);
        editBox7Text = (TextView) view.findViewById(ViewIds.W3);
        editBox8Text = (TextView) view.findViewById(ViewIds.X3);
        editBox9Text = (TextView) view.findViewById(ViewIds.Y3);

        // Key order matters only if two DeviceInput values return the same integer: the later put
        // then replaces the earlier view for that key.
        viewsByInput = new HashMap<>();
        viewsByInput.put(ObjInputMapData.DeviceInput.CB_0.getValue(), checkBox0Text);
        viewsByInput.put(ObjInputMapData.DeviceInput.CB_1.getValue(), checkBox1Text);
        viewsByInput.put(ObjInputMapData.DeviceInput.CB_2.getValue(), checkBox2Text);
        viewsByInput.put(ObjInputMapData.DeviceInput.CB_3.getValue(), checkBox3Text);
        viewsByInput.put(ObjInputMapData.DeviceInput.CB_4.getValue(), checkBox4Text);
        viewsByInput.put(ObjInputMapData.DeviceInput.CB_5.getValue(), checkBox5Text);
        viewsByInput.put(ObjInputMapData.DeviceInput.CB_6.getValue(), checkBox6Text);
        viewsByInput.put(ObjInputMapData.DeviceInput.CB_7.getValue(), checkBox7Text);
        viewsByInput.put(ObjInputMapData.DeviceInput.CB_8.getValue(), checkBox8Text);
        viewsByInput.put(ObjInputMapData.DeviceInput.CB_9.getValue(), checkBox9Text);
        viewsByInput.put(ObjInputMapData.DeviceInput.CB_10.getValue(), checkBox10Text);
        viewsByInput.put(ObjInputMapData.DeviceInput.CB_11.getValue(), checkBox11Text);
        viewsByInput.put(ObjInputMapData.DeviceInput.CB_12.getValue(), checkBox12Text);
        viewsByInput.put(ObjInputMapData.DeviceInput.CB_13.getValue(), checkBox13Text);
        viewsByInput.put(ObjInputMapData.DeviceInput.CB_14.getValue(), checkBox14Text);
        viewsByInput.put(ObjInputMapData.DeviceInput.CB_15.getValue(), checkBox15Text);
        viewsByInput.put(ObjInputMapData.DeviceInput.EB_0.getValue(), editBox0Text);
        viewsByInput.put(ObjInputMapData.DeviceInput.EB_1.getValue(), editBox1Text);
        viewsByInput.put(ObjInputMapData.DeviceInput.EB_2.getValue(), editBox2Text);
        viewsByInput.put(ObjInputMapData.DeviceInput.EB_3.getValue(), editBox3Text);
        viewsByInput.put(ObjInputMapData.DeviceInput.EB_4.getValue(), editBox4Text);
        viewsByInput.put(ObjInputMapData.DeviceInput.EB_5.getValue(), editBox5Text);
        viewsByInput.put(ObjInputMapData.DeviceInput.EB_6.getValue(), editBox6Text);
        viewsByInput.put(ObjInputMapData.DeviceInput.EB_7.getValue(), editBox7Text);
        viewsByInput.put(ObjInputMapData.DeviceInput.EB_8.getValue(), editBox8Text);
        viewsByInput.put(ObjInputMapData.DeviceInput.EB_9.getValue(), editBox9Text);

        return view;
    }

    /**
     * Can be called from any thread, since runOnUiThread runs the work at once on the UI thread or
     * posts it there.
     */
    public void updateFromInputData(final ObjInputMapData inputData) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null inputData leaves every view unchanged.
                if(inputData != null) {
                    // Each field holds a DeviceInput value that picks the view for that label; if
                    // two fields hold the same value, the later call wins, so a shared id with
                    // WindowsOpen would show StringIds.a4.
                    setTextById(inputData.AutoGearBoxStateP, StringIds.n);
                    setTextById(inputData.DippedBeam, StringIds.G0);
                    setTextById(inputData.DoorsOpen, StringIds.I0);
                    setTextById(inputData.EngineHoodOpen, StringIds.N0);
                    setTextById(inputData.HazardLights, StringIds.W0);
                    setTextById(inputData.LocksOpen, StringIds.x1);
                    setTextById(inputData.ParkingBrake, StringIds.f2);
                    setTextById(inputData.WindowsOpen, StringIds.a4);
                }
            }
        });
    }

    /**
     * Shows each bit of a raw frame as "1" or "0", lowest bit first per byte; like
     * updateFromInputData, it does its view work on the UI thread.
     */
    public void updateFromBytes(final byte[] inputBytes) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null frame leaves every bit view unchanged.
                if (inputBytes != null) {
                    // Each byte starts at -128, bit pattern 0x80, so a byte the frame does not
                    // supply shows only bit 7 as "1". A frame of any length other than 2 or 6
                    // keeps all five bytes at this value.
                    byte byte1 = -128;
                    byte byte2 = -128;
                    byte byte3 = -128;
                    byte byte4 = -128;
                    byte byte5 = -128;

                    // A two-byte frame carries only bytes 1 and 4; a six-byte frame carries all five.
                    if (inputBytes.length == 2) {
                        byte1 = inputBytes[0];
                        byte4 = inputBytes[1];
                    } else if (inputBytes.length == 6) {
                        // In a six-byte frame the slots are not in order: byte3 comes from index
                        // 0, byte4 from 1, byte2 from 2, byte1 from 3 and byte5 from 4, and index
                        // 5 is never read.
                        byte1 = inputBytes[3];
                        byte2 = inputBytes[2];
                        byte3 = inputBytes[0];
                        byte4 = inputBytes[1];
                        byte5 = inputBytes[4];
                    }

                    // The byte is widened to int with its sign before the mask, but masking keeps
                    // only the chosen bit, so the result is positive exactly when that bit is set.
                    // For example, byte1 = 0x05 shows bit 0 as "1", bit 1 as "0" and bit 2 as "1",
                    // and -128 & 0x80 gives 128, so bit 7 shows "1".
                    byte1Bit0Text.setText((byte1 & 0x01) > 0 ? "1" : "0");
                    byte1Bit1Text.setText((byte1 & 0x02) > 0 ? "1" : "0");
                    byte1Bit2Text.setText((byte1 & 0x04) > 0 ? "1" : "0");
                    byte1Bit3Text.setText((byte1 & 0x08) > 0 ? "1" : "0");
                    byte1Bit4Text.setText((byte1 & 0x10) > 0 ? "1" : "0");
                    byte1Bit5Text.setText((byte1 & 0x20) > 0 ? "1" : "0");
                    byte1Bit6Text.setText((byte1 & 0x40) > 0 ? "1" : "0");
                    byte1Bit7Text.setText((byte1 & 0x80) > 0 ? "1" : "0");

                    // In a two-byte frame byte5 keeps its -128 default, so these views read "0"
                    // for bits 0 to 6 and "1" for bit 7.
                    byte5Bit0Text.setText((byte5 & 0x01) > 0 ? "1" : "0");
                    byte5Bit1Text.setText((byte5 & 0x02) > 0 ? "1" : "0");
                    byte5Bit2Text.setText((byte5 & 0x04) > 0 ? "1" : "0");
                    byte5Bit3Text.setText((byte5 & 0x08) > 0 ? "1" : "0");
                    byte5Bit4Text.setText((byte5 & 0x10) > 0 ? "1" : "0");
                    byte5Bit5Text.setText((byte5 & 0x20) > 0 ? "1" : "0");
                    byte5Bit6Text.setText((byte5 & 0x40) > 0 ? "1" : "0");
                    byte5Bit7Text.setText((byte5 & 0x80) > 0 ? "1" : "0");

                    // byte4 is filled by both frame lengths: from index 1 in each case.
                    byte4Bit0Text.setText((byte4 & 0x01) > 0 ? "1" : "0");
                    byte4Bit1Text.setText((byte4 & 0x02) > 0 ? "1" : "0");
                    byte4Bit2Text.setText((byte4 & 0x04) > 0 ? "1" : "0");
                    byte4Bit3Text.setText((byte4 & 0x08) > 0 ? "1" : "0");
                    byte4Bit4Text.setText((byte4 & 0x10) > 0 ? "1" : "0");
                    byte4Bit5Text.setText((byte4 & 0x20) > 0 ? "1" : "0");
                    byte4Bit6Text.setText((byte4 & 0x40) > 0 ? "1" : "0");
                    byte4Bit7Text.setText((byte4 & 0x80) > 0 ? "1" : "0");

                    // Only the two low bits of byte2 are shown; with the -128 default both read
                    // "0".
                    byte2Bit0Text.setText((byte2 & 0x01) > 0 ? "1" : "0");
                    byte2Bit1Text.setText((byte2 & 0x02) > 0 ? "1" : "0");

                    // Only bits 0 to 2 of byte3 are shown, so a two-byte frame leaves all three at
                    // "0".
                    byte3Bit0Text.setText((byte3 & 0x01) > 0 ? "1" : "0");
                    byte3Bit1Text.setText((byte3 & 0x02) > 0 ? "1" : "0");
                    byte3Bit2Text.setText((byte3 & 0x04) > 0 ? "1" : "0");
                }
            }
        });
    }

    /**
     * Returns the FrameLayout with id D4 inside this fragment's view; because it goes through
     * getView(), it works only after onCreateView has returned a view.
     */
    @Override
    protected FrameLayout getProgressContainer() {
        return ((FrameLayout)getView().findViewById(ViewIds.D4));
    }
}

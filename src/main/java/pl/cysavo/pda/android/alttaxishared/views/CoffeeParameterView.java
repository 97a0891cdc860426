package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeParameters;

/**
 * One coffee parameter of CoffeeParamsActivity: its label and a bar of steps from 0 to maxValue,
 * starting at defaultValue. getSelectedValue is the chosen step as a percentage of the bar (0-100),
 * as CoffeeHelper reads each parameter.
 */
public class CoffeeParameterView extends LinearLayout
{
    private final CoffeeParameters.Type parameter;
    private final SeekBar seekBar;

    public CoffeeParameterView(Context context, CoffeeParameters.Type parameter, int defaultValue, int maxValue)
    {
        super(context);
        this.parameter = parameter;
        setOrientation(VERTICAL);
        TextView label = new TextView(context);
        label.setText(parameter.toString());
        addView(label);
        seekBar = new SeekBar(context);
        seekBar.setMax(maxValue);
        seekBar.setProgress(defaultValue);
        addView(seekBar);
    }

    public CoffeeParameters.Type getParameter()
    {
        return parameter;
    }

    public int getSelectedValue()
    {
        return seekBar.getProgress() * 100 / seekBar.getMax();
    }
}

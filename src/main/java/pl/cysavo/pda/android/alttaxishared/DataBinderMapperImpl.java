package pl.cysavo.pda.android.alttaxishared;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

/**
 * Maps no layouts: the map is created with capacity zero and nothing ever fills it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final SparseIntArray layoutIdMap = new SparseIntArray(0);
}

package pl.cysavo.pda.android.alttaxishared;

import android.util.SparseIntArray;

/**
 * Maps no layouts: the map is created with capacity zero and nothing ever fills it.
 * (androidx.databinding.DataBinderMapper, its base, is in databinding-runtime, which is not served here; nothing uses this class.)
 */
public class DataBinderMapperImpl {
    private static final SparseIntArray layoutIdMap = new SparseIntArray(0);
}

package app.selneria.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;

import pl.cysavo.pda.android.alttaxishared.services.BaseDataService;

public class SelneRiaViewModelFactory implements ViewModelProvider.Factory {
    private List<? extends Class<? extends BaseDataService>> serviceClasses;

    public SelneRiaViewModelFactory(List<? extends Class<? extends BaseDataService>> list) {
        this.serviceClasses = list;
    }

    /**
     * Ignores cls and always builds SelneRiaViewModel with the stored list, so only that class can
     * be served.
     */
    @Override
    public <T extends ViewModel> T create(Class<T> cls) {
        return (T) new SelneRiaViewModel(this.serviceClasses);
    }
}

package app.selneria.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import app.coffee.CoffeeRepository;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeData;

/**
 * The coffee list of a coffee machine, and the last status (error code) reported for the machine.
 */
public final class CoffeeListViewModel extends ViewModel {
    private final LiveData<List<CoffeeData>> coffeeList;
    private final MutableLiveData<Integer> progress = new MutableLiveData<>();

    public CoffeeListViewModel(CoffeeRepository repository) {
        this.coffeeList = repository.loadCoffees();
    }

    public final LiveData<List<CoffeeData>> getCoffeeList() {
        return coffeeList;
    }

    public final LiveData<Integer> getProgress() {
        return progress;
    }
}

/*
 * Builds a CoffeeListViewModel around the repository given at construction. create ignores the
 * requested class and casts the result to T without a check.
 */
package app.selneria.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.coffee.CoffeeRepository;

public class CoffeeListViewModelFactory implements ViewModelProvider.Factory {
    private final CoffeeRepository repository;

    public CoffeeListViewModelFactory(CoffeeRepository repository) {
        this.repository = repository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> cls) {
        return (T) new CoffeeListViewModel(repository);
    }
}

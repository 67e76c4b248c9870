/*
 * Concrete observable view model that carries only a name and adds nothing else.
 */
package com.tortenor.db_subwoofers.submanagement.viewmodels;

import com.tortenor.db_subwoofers.common.viewModels.ObservableViewModel;

public class NamedViewModel extends ObservableViewModel {

    public NamedViewModel(String name) {
        super(name);
    }
}

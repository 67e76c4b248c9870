/*
 * Holds an int value, zero until set, alongside a fixed default of zero, on an observable base
 * built with a null argument.
 */
package com.tortenor.db_subwoofers.submanagement.viewmodels;

import com.tortenor.db_subwoofers.common.viewModels.ObservableViewModel;

public class IntValueViewModel extends ObservableViewModel {
  private int value;

  public int getDefault() {
    return 0;
  }

  public int getValue() {
    return value;
  }

  protected IntValueViewModel() {
    super(null);
  }
}

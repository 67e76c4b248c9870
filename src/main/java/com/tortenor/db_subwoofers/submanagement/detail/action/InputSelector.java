/*
 * Input selection contract for item view models, with XLR as the declared default connector.
 */
package com.tortenor.db_subwoofers.submanagement.detail.action;

import com.tortenor.db_subwoofers.common.models.items.ItemViewModel;
import com.tortenor.devicelibrary.types.ConnectorType;

public interface InputSelector extends ItemViewModel {

    ConnectorType defaultInput = ConnectorType.XLR;

    void selectInput(final ConnectorType connector);
}

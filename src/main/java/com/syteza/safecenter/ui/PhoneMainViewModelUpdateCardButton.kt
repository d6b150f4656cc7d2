package com.syteza.safecenter.ui

import com.lenovo.safecenter.Model.FunctionCard.FunctionItem
import com.syteza.safecenter.R
import kotlinx.coroutines.flow.update

internal fun PhoneMainViewModel.updateCardButtonState(fi: FunctionItem) {
    // Uninstall label for apps only (3 apps, 0 files), delete label for files only, and the
    // generic label otherwise, including both zero.
    fi.btnText =
        if ((transactionController.models.virusAppNum >= 1) && (transactionController.models.virusFileNum == 0))
            context.getString(R.string.manui_two_row_uninstall_ing)
        else if ((transactionController.models.virusAppNum == 0) && (transactionController.models.virusFileNum >= 1))
            context.getString(R.string.manui_two_row_deleted_ing)
        else context.getString(R.string.manui_two_row_deal_ing)
    fi.btnEnable = false
    // The button text and enabled flag are changed on the item itself before it is published.
    phoneMainUiState.update { it: PhoneMainUiState -> it.copy(handleCardItem = fi) }
}

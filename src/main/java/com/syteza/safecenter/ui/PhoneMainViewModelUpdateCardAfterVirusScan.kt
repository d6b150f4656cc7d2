package com.syteza.safecenter.ui

import com.lenovo.safecenter.Model.FunctionCard.FunctionItem
import com.zenderen.utils.mode.ResultEntity
import kotlinx.coroutines.flow.update

internal fun PhoneMainViewModel.updateCardAfterVirusScan(
    fi: FunctionItem,
    updateVirusInfo: List<ResultEntity>?,
    size: Int
) {
    // Clearing handleCardItem ends the busy state that updateCardButtonState set.
    fi.btnEnable = true
    phoneMainUiState.update { it: PhoneMainUiState -> it.copy(updateVirusInfo = updateVirusInfo, updateVirusAppNum = size, handleCardItem = null)}
}

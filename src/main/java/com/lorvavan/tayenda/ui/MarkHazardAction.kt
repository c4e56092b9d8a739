/*
 * Wraps the trip view model's hazard marking as a function that returns its Boolean result.
 */
package com.lorvavan.tayenda.ui

import com.lorvavan.tayenda.core.model.HazardType

private class MarkHazardAction(private val viewModel: TripViewModel) : (HazardType) -> Boolean {
    override operator fun invoke(hazardType: HazardType): Boolean {
        return viewModel.markHazard(hazardType)
    }
}

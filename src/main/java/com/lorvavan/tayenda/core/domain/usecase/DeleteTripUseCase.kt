/*
 * Injectable callable that deletes a trip by its id by delegating straight to
 * TripRepository.deleteTrip.
 */
package com.lorvavan.tayenda.core.domain.usecase

import com.lorvavan.tayenda.core.domain.repository.TripRepository
import javax.inject.Inject

class DeleteTripUseCase @Inject constructor(
    private val repository: TripRepository
) {
    suspend operator fun invoke(tripId: String) {
        repository.deleteTrip(tripId)
    }
}

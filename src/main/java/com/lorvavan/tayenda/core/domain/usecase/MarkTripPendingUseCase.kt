/*
 * Injectable callable that marks a trip pending by id, always relying on the default null last
 * error.
 */
package com.lorvavan.tayenda.core.domain.usecase

import com.lorvavan.tayenda.core.domain.repository.TripRepository
import javax.inject.Inject

class MarkTripPendingUseCase @Inject constructor(
    private val repository: TripRepository
) {
    suspend operator fun invoke(tripId: String) {
        repository.markPending(tripId)
    }
}

/*
 * Injectable callable that hands back the repository's observable trip list as is, with no
 * filtering, mapping or sorting added.
 */
package com.lorvavan.tayenda.core.domain.usecase

import com.lorvavan.tayenda.core.domain.repository.TripRepository
import com.lorvavan.tayenda.core.model.Trip
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class GetTripsUseCase @Inject constructor(
    private val repository: TripRepository
) {
    operator fun invoke(): Flow<List<Trip>> = repository.observeTrips()
}

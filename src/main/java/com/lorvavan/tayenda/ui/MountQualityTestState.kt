package com.lorvavan.tayenda.ui

import com.lorvavan.tayenda.core.model.MountQuality
import kotlin.Pair

/**
 * State for the mount-quality tester.
 */
sealed class MountQualityTestState {
    /**
     * Initial state and the state after cancelTest. Complete can also follow directly from
     * startTest when no sensor exists.
     */
    data object Idle : MountQualityTestState()

    /** Sampling the sensor; [progress] reports how far sampling has got. */
    data class Testing(
        val progress: Float,
    ) : MountQualityTestState()

    /** Sampling finished; [result] holds the computed quality. */
    data class Complete(
        val result: Pair<MountQuality, Float>,
    ) : MountQualityTestState()
}

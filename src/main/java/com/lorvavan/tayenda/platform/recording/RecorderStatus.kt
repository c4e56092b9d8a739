/*
 * Recorder lifecycle states; RecorderState.isActive treats RECORDING and PAUSED as active.
 */
package com.lorvavan.tayenda.platform.recording

enum class RecorderStatus { IDLE, RECORDING, PAUSED, STOPPING }

/*
 * Ends a Compose disposable effect by clearing the window's keep-screen-on flag.
 */
package com.lorvavan.tayenda.ui

import android.view.Window
import android.view.WindowManager

import androidx.compose.runtime.DisposableEffectResult

private class ClearWindowFlagsOnDispose(private val window: Window?) : DisposableEffectResult {
    override fun dispose() {
        // A null window is skipped.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}

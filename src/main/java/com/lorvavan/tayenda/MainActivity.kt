/*
 * Shows the Compose UI: when the activity is created it sets its content to Tayenda inside
 * TayendaTheme, and Hilt can inject into it.
 */
package com.lorvavan.tayenda

import android.os.Bundle
import androidx.activity.compose.setContent
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            TayendaTheme {
                Tayenda()
            }
        }
    }
}

package com.lorvavan.tayenda

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.hilt.navigation.compose.hiltViewModel
import com.lorvavan.tayenda.ui.SettingsViewModel
import com.lorvavan.tayenda.ui.TayendaApp
import com.lorvavan.tayenda.ui.design.AmberAccent
import com.lorvavan.tayenda.ui.design.ErrorRed
import com.lorvavan.tayenda.ui.design.PineGlow
import com.lorvavan.tayenda.ui.design.Teal400
import com.lorvavan.tayenda.ui.design.Teal600

private val LightColors = lightColorScheme(
    primary = Teal600,
    secondary = AmberAccent,
    tertiary = Color(0xFF047857),
    error = ErrorRed,
)

private val DarkColors = darkColorScheme(
    primary = Teal400,
    secondary = AmberAccent,
    tertiary = PineGlow,
    error = Color(0xFFF87171),
    background = Color(0xFF09090B),
    surface = Color(0xFF18181B),
    surfaceContainer = Color(0xFF202023),
)

/** Material 3 theme in the mode Settings stores: 0 follows the system, 1 light, 2 dark. */
@Composable
fun TayendaTheme(content: @Composable () -> Unit) {
    val settingsViewModel: SettingsViewModel = hiltViewModel()
    val themeMode by settingsViewModel.themeMode.collectAsState()
    val dark = when (themeMode) {
        1 -> false
        2 -> true
        else -> isSystemInDarkTheme()
    }
    MaterialTheme(colorScheme = if (dark) DarkColors else LightColors, content = content)
}

/** The app's root: the navigation shell with its trip view model from Hilt. */
@Composable
fun Tayenda() {
    TayendaApp(tripViewModel = hiltViewModel())
}

package com.lorvavan.tayenda.ui.design

import androidx.compose.ui.graphics.Color

val Teal600 = Color(0xFF0D9488)
val Teal400 = Color(0xFF2DD4BF)
val PineGlow = Color(0xFF34D399)
val AmberAccent = Color(0xFFF59E0B)
val ErrorRed = Color(0xFFDC2626)
val Zinc400 = Color(0xFFA1A1AA)
val Zinc500 = Color(0xFF71717A)

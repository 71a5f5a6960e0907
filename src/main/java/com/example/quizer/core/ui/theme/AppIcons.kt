/*
 * Holds drawable resource IDs for the app logo and Google icons.
 */
package com.example.quizer.core.ui.theme

import androidx.annotation.DrawableRes
import com.example.quizer.R

object AppIcons {
    @DrawableRes val AppLogo = R.drawable.logo_dark
    @DrawableRes val Google = R.drawable.google
}

/* Stand-in for the maker's SDK: AGThemeCompose, its Material 3 theme wrapper. */
package com.norbelia.total.ui.compose.components

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

// dynamicColor is ignored: the stand-in uses only the given or default scheme.
@Composable
fun AGThemeCompose(
    colorScheme: ColorScheme? = null,
    darkTheme: Boolean = false,
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit,
) {
    MaterialTheme(
        colorScheme = colorScheme ?: if (darkTheme) darkColorScheme() else lightColorScheme(),
        content = content,
    )
}

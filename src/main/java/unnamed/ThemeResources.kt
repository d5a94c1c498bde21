/*
 * Supplies app-wide color ints, typefaces and animation durations, all read from resources through
 * the application context in AppHolder.app. Each value is a lazy top-level property, so the
 * resource is looked up once, on first read, and then cached for the life of the process. Every
 * color goes through colorOf and then loadColor, which calls ContextCompat.getColor. So
 * AppHolder.app must already be set before any color or duration here is first read.
 */
@file:JvmName("ThemeResources")

package unnamed

import com.talnorio.androidclient.R
import android.graphics.Typeface
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

@ColorInt
fun colorOf(@ColorRes colorId: Int): Int = loadColor(colorId)

/**
 * ContextCompat.getColor resolves the color against the application context rather than an
 * activity, so activity-level theme overrides do not apply.
 */
@ColorInt
private fun loadColor(@ColorRes colorId: Int): Int = ContextCompat.getColor(AppHolder.app, colorId)

/**
 * The lazy delegate resolves each color only once. If the configuration changes later, for example
 * a night-mode switch, the cached value is not updated.
 */
@get:ColorInt
val transparent by lazy { colorOf(R.color.transparent) }

@get:ColorInt
val talnorioBlue by lazy { colorOf(R.color.talnorioBlue) }

@get:ColorInt
val talnorioGreen by lazy { colorOf(R.color.talnorioGreen) }

@get:ColorInt
val talnorioRed by lazy { colorOf(R.color.talnorioRed) }

@get:ColorInt
val talnorioOrange by lazy { colorOf(R.color.talnorioOrange) }

@get:ColorInt
val talnorioYellow by lazy { colorOf(R.color.talnorioYellow) }

@get:ColorInt
val talnorioGrayText by lazy { colorOf(R.color.talnorioGrayText) }

@get:ColorInt
val white by lazy { colorOf(R.color.white) }

@get:ColorInt
val black by lazy { colorOf(R.color.black) }

@get:ColorInt
val blackAlpha by lazy { colorOf(R.color.blackAlpha) }

@get:ColorInt
val lightAlpha by lazy { colorOf(R.color.lightAlpha) }

@get:ColorInt
val alpha40 by lazy { colorOf(R.color.alpha40) }

@get:ColorInt
val alpha60 by lazy { colorOf(R.color.alpha60) }

// Reuses the light border color.
@get:ColorInt
val backgroundLightGray by lazy { colorOf(R.color.talnorioLightBorder) }

@get:ColorInt
val tableHeaderBlue by lazy { colorOf(R.color.tableHeaderBlue) }

@get:ColorInt
val talnorioLightText by lazy { colorOf(R.color.talnorioLightText) }

@get:ColorInt
val talnorioLightPlaceholder by lazy { colorOf(R.color.talnorioLightPlaceholder) }

@get:ColorInt
val talnorioLightBG by lazy { colorOf(R.color.talnorioLightBG) }

@get:ColorInt
val talnorioLightAccent by lazy { colorOf(R.color.talnorioLightAccent) }

@get:ColorInt
val talnorioLightHighlight by lazy { colorOf(R.color.talnorioLightHighlight) }

@get:ColorInt
val talnorioLightBorder by lazy { colorOf(R.color.talnorioLightBorder) }

@get:ColorInt
val talnorioDarkText by lazy { colorOf(R.color.talnorioDarkText) }

@get:ColorInt
val talnorioDarkPlaceholder by lazy { colorOf(R.color.talnorioDarkPlaceholder) }

@get:ColorInt
val talnorioDarkBG by lazy { colorOf(R.color.talnorioDarkBG) }

@get:ColorInt
val talnorioDarkAccent by lazy { colorOf(R.color.talnorioDarkAccent) }

@get:ColorInt
val talnorioDarkHighlight by lazy { colorOf(R.color.talnorioDarkHighlight) }

@get:ColorInt
val menuBlue by lazy { colorOf(R.color.menuBlue) }

@get:ColorInt
val menuGray by lazy { colorOf(R.color.menuGray) }

@get:ColorInt
val menuGreen by lazy { colorOf(R.color.menuGreen) }

@get:ColorInt
val menuOrange by lazy { colorOf(R.color.menuOrange) }

@get:ColorInt
val menuPurple by lazy { colorOf(R.color.menuPurple) }

@get:ColorInt
val menuRed by lazy { colorOf(R.color.menuRed) }

@get:ColorInt
val menuSeafoam by lazy { colorOf(R.color.menuSeafoam) }

@get:ColorInt
val menuYellow by lazy { colorOf(R.color.menuYellow) }

@get:ColorInt
val menuBrown by lazy { colorOf(R.color.menuBrown) }

@get:ColorInt
val menuCharcoal by lazy { colorOf(R.color.menuCharcoal) }

@get:ColorInt
val menuMint by lazy { colorOf(R.color.menuMint) }

@get:ColorInt
val menuPink by lazy { colorOf(R.color.menuPink) }

/**
 * This typeface is looked up by its family-name string, while the two below use the
 * Typeface.SANS_SERIF constant with a style flag.
 */
val typefaceSansSarifLight by lazy { Typeface.create("sans-serif-light", Typeface.NORMAL) }

val typefaceSansSarifNormal by lazy { Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL) }

val typefaceSansSarifBold by lazy { Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD) }

/**
 * The platform integers are animation times in milliseconds. They are widened to Long to match
 * animation duration setters.
 */
val shortAnim by lazy { AppHolder.app.resources.getInteger(android.R.integer.config_shortAnimTime).toLong() }

val midAnim by lazy { AppHolder.app.resources.getInteger(android.R.integer.config_mediumAnimTime).toLong() }

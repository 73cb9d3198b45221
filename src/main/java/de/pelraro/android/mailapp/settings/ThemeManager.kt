/*
 * Resolves theme names to style resource ids by looking them up by name at run time, and reads
 * single attributes from a given theme.
 */
package de.pelraro.android.mailapp.settings

import android.content.res.Resources
import android.util.TypedValue
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.app.MailApp

/**
 * Colour themes: a theme's name is the name of its style resource; free-mail accounts may use the
 * free ones only.
 */
object ThemeManager {
    const val DEFAULT = "style_default"
    private val FREE_THEMES = setOf(DEFAULT, "style_dark")

    @JvmStatic
    fun getStyle(themeName: String?): Int {
        val app = MailApp.getInstance()
        // A null name is looked up as DEFAULT.
        val id = app.resources.getIdentifier(themeName ?: DEFAULT, "style", app.packageName)
        // getIdentifier returns 0 for a name with no matching style, and then the default style is
        // used.
        return if (id != 0) id else R.style.style_default
    }

    @JvmStatic
    fun isFreeTheme(name: String?): Boolean = (name ?: DEFAULT) in FREE_THEMES

    @JvmStatic
    fun getDrawableRessource(theme: Resources.Theme, attr: Int): Int {
        val value = TypedValue()
        // With resolveRefs set to true, references are followed; an attribute the theme lacks
        // leaves resourceId at 0.
        theme.resolveAttribute(attr, value, true)
        return value.resourceId
    }

    @JvmStatic
    fun getColor(theme: Resources.Theme, attr: Int): Int {
        val value = TypedValue()
        theme.resolveAttribute(attr, value, true)
        // A colour written directly in the theme has resourceId 0 and its ARGB value in data. A
        // reference to a colour resource is instead loaded through getColor.
        return if (value.resourceId != 0) theme.resources.getColor(value.resourceId, theme) else value.data
    }
}

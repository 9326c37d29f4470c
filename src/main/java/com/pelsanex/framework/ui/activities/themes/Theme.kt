package com.pelsanex.framework.ui.activities.themes

/**
 * A theme that a ThemeAdapter offers: its style, its preview image, and whether it is open without premium.
 */
class Theme(val themeStyle: Int, val themeImage: Int, val free: Boolean)

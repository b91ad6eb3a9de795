/*
 * Pairs a Shown value with a tag, which may be null.
 */
package dev.landarex.ui.screens

import dev.landarex.core.present.Shown

class HeroHealth(
    val shown: Shown,
    val tag: String?,
)

/*
 * Selects a banner's colour pair and badge glyph in GeliusBanner.
 */
package one.gelius.core.designsystem.component

enum class BannerTone { ERROR, INFO, SUCCESS }

/*
 * Plain data holder for one model's descriptive fields and default settings.
 */
package one.gelius.android

internal class KnownModel(
    val displayName: String,
    val firmware: String,
    val battery: Int,
    val slug: String,
    val warrantyMonths: Int,
    val defaults: Map<String, String>,
)

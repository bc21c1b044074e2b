package one.gelius.android

import one.gelius.feature.devices.VendorLinkFactory

/**
 * Фабрика демо-линков: на любой гаджет отдаёт [DemoEarbudsLink] в переданном scope.
 */
fun demoVendorLinks(): VendorLinkFactory = VendorLinkFactory { _, _, scope -> DemoEarbudsLink(scope) }

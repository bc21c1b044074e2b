package one.gelius.feature.devices

/**
 * A brand/product id pair: brand [brandId] and product [productId].
 */
data class BeaconId(val brandId: Int, val productId: Int)

package one.gelius.android

import android.content.Context
import one.gelius.feature.devices.VendorLinkFactory
import one.gelius.protocol.codec.KnownEarbuds

/**
 * Builds a [VendorLinkFactory] that hands out a [JieLiDeviceLink] for gadgets whose
 * model code is a known JieLi earbud, and nothing otherwise.
 */
fun jieLiLinks(context: Context): VendorLinkFactory =
    VendorLinkFactory { gadget, address, scope ->
        if (KnownEarbuds.isKnownModel(gadget.modelCode)) {
            JieLiDeviceLink(context, address, scope)
        } else {
            // Null means this gadget gets no JieLi link from this factory.
            null
        }
    }

package one.gelius.feature.devices.earbuds

package one.gelius.core.network

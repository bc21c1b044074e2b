package one.gelius.feature.devices;

public final class R {
    private R() {}
}

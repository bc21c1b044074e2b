package one.gelius.core.ble;

public final class R {
    private R() {}
}

package one.gelius.core.network;

public final class R {
    private R() {}
}

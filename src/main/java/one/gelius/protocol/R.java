package one.gelius.protocol;

public final class R {
    private R() {}
}

package one.gelius.app;

public final class R {
    private R() {}
}

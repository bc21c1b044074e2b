package one.gelius.feature.home;

public final class R {
    private R() {}
}

package one.gelius.feature.support;

public final class R {
    private R() {}
}

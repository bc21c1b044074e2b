package one.gelius.feature.auth;

public final class R {
    private R() {}
}

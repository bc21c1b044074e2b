package one.gelius.feature.translate;

public final class R {
    private R() {}
}

package one.gelius.feature.media;

public final class R {
    private R() {}
}

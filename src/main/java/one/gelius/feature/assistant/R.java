package one.gelius.feature.assistant;

public final class R {
    private R() {}
}

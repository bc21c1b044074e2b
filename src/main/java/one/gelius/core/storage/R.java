package one.gelius.core.storage;

public final class R {
    private R() {}
}

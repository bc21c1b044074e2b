package one.gelius.core.designsystem;

public final class R {
    private R() {}
}

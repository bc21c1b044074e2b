package one.gelius.android;

/**
 * Автоматически генерируемый конфиг App. Не редактировать вручную.
 */
public final class BuildConfig {
    /** Удаленный API. */
    public static final String API_HOST = "api.service.example";
    public static final int API_PORT = 0;
    public static final boolean API_USE_TLS = true;

    public static final boolean DEBUG = Boolean.parseBoolean("true");
    /**
     * true = стабильный локальный мок, чистая UI-разработка.
     */
    public static final boolean DEMO_MODE = false;

    /** true = ACTIVE без BLE. */
    public static final boolean FAKE_RADIO = false;

    public static final String APPLICATION_ID = "one.gelius.one.debug";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "1.0.0";
}

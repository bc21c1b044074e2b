package one.gelius.feature.support

/**
 * What a ticket is about; [wire] is the token used for it in serialized form.
 */
enum class SupportTopic(internal val wire: String) {
    /**
     * The wire string is the serialized form, so renaming the constant is fine but changing the
     * string is not.
     */
    SERVICE("service"),
    SUPPORT("support"),
}

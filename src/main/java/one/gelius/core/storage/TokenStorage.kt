package one.gelius.core.storage

interface TokenStorage {
    /** null when no session is stored. */
    suspend fun read(): StoredSession?
    suspend fun write(session: StoredSession)
    /**
     * Removes the session only; the installation id is kept.
     */
    suspend fun clear()

    /** Installation id; null until one has been written. */
    suspend fun readInstallationId(): String?
    suspend fun writeInstallationId(id: String)
}

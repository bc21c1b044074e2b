/*
 * Holds one session and one installation id in fields, so both are lost with the instance.
 */
package one.gelius.core.storage

/** Non-persistent token storage. */
class InMemoryTokenStorage : TokenStorage {
    private var session: StoredSession? = null
    private var installationId: String? = null
    override suspend fun read(): StoredSession? = session
    override suspend fun write(session: StoredSession) { this.session = session }
    /**
     * Clears only the session; the installation id is kept until it is overwritten.
     */
    override suspend fun clear() { session = null }
    override suspend fun readInstallationId(): String? = installationId
    override suspend fun writeInstallationId(id: String) { installationId = id }
}

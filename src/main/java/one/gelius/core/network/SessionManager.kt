package one.gelius.core.network

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import one.gelius.core.storage.StoredSession
import one.gelius.core.storage.TokenStorage

/**
 * Owns the persisted [StoredSession] and exposes it as a [StateFlow], so the
 * UI can react to sign-out (e.g. an expired session).
 */
class SessionManager(
    private val storage: TokenStorage,
    private val refreshTokens: suspend (refreshToken: String) -> Result<RefreshedTokens>,
    private val now: () -> Long = { currentTimeMillis() },
    private val onSessionEnded: () -> Unit = {},
) {
    // Serializes refreshes, so concurrent callers don't refresh the same session twice.
    private val mutex = Mutex()

    // Starts as Unknown until restore() runs, so observers can tell "not read yet" from "signed
    // out".
    private val _state = MutableStateFlow<SessionState>(SessionState.Unknown)
    val state: StateFlow<SessionState> = _state.asStateFlow()

    /** Loads the persisted session. */
    suspend fun restore() {
        // A stored session becomes SignedIn with its access token; no stored session becomes
        // SignedOut.
        _state.value = storage.read()
            ?.let { session -> SessionState.SignedIn(session.accessToken) }
            ?: SessionState.SignedOut
    }

    suspend fun onSignedIn(
        accessToken: String,
        refreshToken: String,
        expiresInSeconds: Long,
        installationId: String?,
    ) {
        // Expiry is absolute: a 3600-second lifetime read at now() = 1000 ms is stored as
        // 3_601_000 ms.
        storage.write(
            StoredSession(
                accessToken = accessToken,
                refreshToken = refreshToken,
                accessExpiresAtMillis = now() + expiresInSeconds * MILLIS_PER_SECOND,
            ),
        )
        // A null installation ID leaves any stored one in place.
        if (installationId != null) {
            storage.writeInstallationId(installationId)
        }
        _state.value = SessionState.SignedIn(accessToken)
    }

    // Storage is cleared before onSessionEnded runs and before observers see SignedOut.
    suspend fun signOut() {
        mutex.withLock {
            storage.clear()
            onSessionEnded()
            _state.value = SessionState.SignedOut
        }
    }

    suspend fun installationId(): String? = storage.readInstallationId()

    suspend fun accessToken(): String? = storage.read()?.accessToken

    /**
     * Refreshes the access token. When [knownStaleToken] is given and the stored token
     * differs from it, assumes another caller already refreshed while waiting on the mutex
     * and returns the stored token without a redundant round-trip. If the refresh fails,
     * clears the session.
     */
    suspend fun refresh(knownStaleToken: String?): String? =
        mutex.withLock {
            // Read inside the lock, so a caller that waited sees any token another caller wrote
            // meanwhile.
            val session = storage.read()
            if (session == null) {
                _state.value = SessionState.SignedOut
                return@withLock null
            }
            // With a null knownStaleToken this check is skipped and a refresh always runs.
            if (knownStaleToken != null && session.accessToken != knownStaleToken) {
                _state.value = SessionState.SignedIn(session.accessToken)
                return@withLock session.accessToken
            }
            // On failure the session is cleared, so one failed refresh signs the user out.
            refreshTokens(session.refreshToken)
                .fold(
                    onSuccess = { refreshed ->
                        storage.write(
                            StoredSession(
                                accessToken = refreshed.accessToken,
                                refreshToken = refreshed.refreshToken,
                                accessExpiresAtMillis = now() + refreshed.expiresInSeconds * MILLIS_PER_SECOND,
                            ),
                        )
                        _state.value = SessionState.SignedIn(refreshed.accessToken)
                        refreshed.accessToken
                    },
                    onFailure = {
                        storage.clear()
                        onSessionEnded()
                        _state.value = SessionState.SignedOut
                        null
                    },
                )
        }

    private companion object {
        const val MILLIS_PER_SECOND: Long = 1_000
    }
}

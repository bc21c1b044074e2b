package one.gelius.app

/** Sign out of the account. */
internal suspend fun signOutAccount(graph: AppGraph) {
    // Only delegates to the auth service; no local overlay state is reset here.
    graph.auth.signOut()
}

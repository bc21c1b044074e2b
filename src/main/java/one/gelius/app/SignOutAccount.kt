package one.gelius.app

/** Sign out of the account. */
private suspend fun signOutAccount(graph: AppGraph) {
    // Only delegates to the auth service; no local overlay state is reset here.
    graph.auth.signOut()
}

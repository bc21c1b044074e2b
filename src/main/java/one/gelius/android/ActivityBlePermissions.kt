package one.gelius.android

import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts
import kotlinx.coroutines.CompletableDeferred
import one.gelius.core.ble.BlePermissionRequester

/**
 * The activity's runtime-permission request. Create it while the activity is being created: the
 * request is registered before the activity starts.
 */
class ActivityBlePermissions(caller: ActivityResultCaller) : BlePermissionRequester {

    private var answer: CompletableDeferred<Unit>? = null

    private val launcher =
        caller.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            // The grant map is ignored. Completion only means the dialog was answered, and callers
            // read what was granted themselves afterwards.
            answer?.complete(Unit)
        }

    override suspend fun request(permissions: List<String>) {
        // Stored before launching, so the result callback always finds this request's deferred.
        val pending = CompletableDeferred<Unit>().also { answer = it }
        launcher.launch(permissions.toTypedArray())
        pending.await()
    }
}

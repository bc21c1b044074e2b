/*
 * Refreshes the device list, news, wallet and warranty controllers by calling load(true) on each,
 * then suspends until every returned job has finished.
 */
package one.gelius.app

import kotlinx.coroutines.joinAll
import one.gelius.feature.devices.DeviceListController
import one.gelius.feature.devices.WarrantyController
import one.gelius.feature.home.NewsController
import one.gelius.feature.home.WalletController

/** Главный экран: обновляет все контроллеры параллельно и ждёт, пока завершатся все загрузки. */
internal suspend fun loadAllControllers(
    controller: DeviceListController,
    news: NewsController,
    wallet: WalletController,
    warranty: WarrantyController,
) {
    // All four jobs are requested before any join, so they can overlap; joinAll waits for each,
    // and a failed job does not stop the wait for the rest.
    listOf(
        controller.load(true),
        news.load(true),
        wallet.load(true),
        warranty.load(true),
    ).joinAll()
}

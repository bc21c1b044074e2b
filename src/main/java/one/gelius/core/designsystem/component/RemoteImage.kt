/*
 * Shows a remote image through Coil, using the caller's placeholder when the URL is null or blank,
 * while loading, or on failure. It first registers the app-wide image loader, whose network
 * fetcher uses a Ktor client that sends a fixed User-Agent.
 */
package one.gelius.core.designsystem.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale

import coil3.ImageLoader
import coil3.Uri
import coil3.compose.SubcomposeAsyncImage
import coil3.compose.setSingletonImageLoaderFactory
import coil3.network.ktor3.KtorNetworkFetcherFactory

import io.ktor.client.HttpClient
import io.ktor.client.plugins.UserAgent

// User-Agent, который Ktor-клиент отправляет при загрузке картинок.
private const val USER_AGENT = "GeliusOne/1.0 (https://brand.example)"

@Composable
fun RemoteImage(
    url: String?,
    contentDescription: String?,
    placeholder: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
) {
    // Blank means empty or whitespace-only, such as "  ", and in that case no loader is set up at
    // all.
    if (url.isNullOrBlank()) {
        placeholder()
        return
    }
    setSingletonImageLoaderFactory { context ->
        ImageLoader.Builder(context)
            .components {
                add(
                    KtorNetworkFetcherFactory(httpClient = { HttpClient { install(UserAgent) { agent = USER_AGENT } } }),
                    Uri::class,
                )
            }
            .build()
    }
    // Loading and error share one placeholder, so a failed load looks the same as one still in
    // progress.
    SubcomposeAsyncImage(
        model = url,
        contentDescription = contentDescription,
        modifier = modifier,
        loading = { placeholder() },
        error = { placeholder() },
        contentScale = contentScale,
    )
}

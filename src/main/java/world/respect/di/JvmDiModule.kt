/*
 * Registers Kodein singleton bindings for JVM targets: a Json configuration, an OkHttp client, a
 * Ktor HttpClient built on both, and validators and use cases whose constructor arguments are
 * looked up from the container by type. Each singleton is created the first time it is retrieved
 * and then reused, so every consumer shares one client and one set of connection limits.
 */
package world.respect.di

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton
import world.respect.domain.getfavicons.GetFavIconUseCase
import world.respect.domain.getfavicons.GetFavIconsUseCaseImpl
import world.respect.domain.opds.validator.OpdsFeedValidator
import world.respect.domain.opds.validator.OpdsPublicationValidator
import world.respect.domain.opds.validator.ValidateLinkUseCaseImpl
import world.respect.domain.opds.validator.ValidateOpdsPublicationUseCase
import world.respect.domain.respectappmanifest.validator.RespectAppManifestValidator
import world.respect.domain.validator.ValidateHttpResponseForUrlUseCase
import world.respect.domain.validator.ValidateLinkUseCase

val JvmCoreDiMOdule = DI.Module("RespectJvmCore") {
    bind<Json>() with singleton {
        Json {
            // Properties still at their default values are left out of encoded output, and JSON
            // keys with no matching property are skipped on decode instead of throwing.
            encodeDefaults = false
            ignoreUnknownKeys = true
        }
    }

    bind<OkHttpClient>() with singleton {
        // At most 30 requests run at once overall and at most 10 per host; further calls wait in
        // the dispatcher's queue until a slot frees.
        val dispatcher = Dispatcher().apply {
            maxRequests = 30
            maxRequestsPerHost = 10

        }

        OkHttpClient.Builder()
            .dispatcher(dispatcher)
            .build()
    }

    bind<HttpClient>() with singleton {
        HttpClient(OkHttp) {
            install(ContentNegotiation) {
                // Uses the Json singleton bound above, so response bodies decode with the same
                // handling of unknown keys.
                json(instance())
            }

            engine {
                // Reuses the OkHttpClient singleton rather than letting the engine build its own
                // client, so the dispatcher limits apply to Ktor requests too.
                preconfigured = instance()
            }
        }
    }
    bind<ValidateHttpResponseForUrlUseCase>() with singleton {
        ValidateHttpResponseForUrlUseCase(instance())
    }
    bind<ValidateOpdsPublicationUseCase>() with singleton {
        ValidateOpdsPublicationUseCase(instance())
    }

    bind<OpdsFeedValidator>() with singleton {
        // Each instance() is resolved by the type of the matching constructor parameter, so every
        // parameter type must be bound in the container or retrieval fails on first use.
        OpdsFeedValidator(instance(), instance(), instance())
    }

    bind<OpdsPublicationValidator>() with singleton {
        OpdsPublicationValidator(instance(), instance(), instance())
    }

    bind<RespectAppManifestValidator>() with singleton {
        RespectAppManifestValidator(instance(), instance(), instance(), instance())
    }

    bind<ValidateLinkUseCase>() with singleton {
        ValidateLinkUseCaseImpl(instance(), instance(), instance(), instance())
    }

    bind<GetFavIconUseCase>() with singleton {
        GetFavIconsUseCaseImpl()
    }
}

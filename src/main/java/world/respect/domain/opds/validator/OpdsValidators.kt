/*
 * Validates OPDS feeds, OPDS publications and other links by fetching them and checking that every
 * linked resource answers successfully. ValidateLinkUseCaseImpl picks a validator from the
 * declared media type. The feed validator fetches the feed and runs the publication check on each
 * entry, while the publication validator first fetches a single publication. Every fetch goes
 * through ValidateHttpResponseForUrlUseCase, so any error status throws and stops validation at
 * the first failure.
 */
package world.respect.domain.opds.validator

import java.net.URI
import kotlinx.serialization.json.*
import world.respect.domain.respectappmanifest.validator.RespectAppManifestValidator
import world.respect.domain.validator.*

class ValidateOpdsPublicationUseCase(val validateHttpResponse: ValidateHttpResponseForUrlUseCase) {
    suspend operator fun invoke(url: String, publication: JsonObject) {
        publication["links"]?.jsonArray?.forEach {
            validateHttpResponse(URI(url).resolve(it.jsonObject["href"]!!.jsonPrimitive.content).toString())
        }
    }
}

class OpdsPublicationValidator(
    val validateHttpResponse: ValidateHttpResponseForUrlUseCase,
    val json: Json,
    val validateOpdsPublication: ValidateOpdsPublicationUseCase,
) {
    suspend operator fun invoke(url: String) {
        validateOpdsPublication(url, json.parseToJsonElement(validateHttpResponse(url)).jsonObject)
    }
}

class OpdsFeedValidator(
    val validateHttpResponse: ValidateHttpResponseForUrlUseCase,
    val json: Json,
    val validateOpdsPublication: ValidateOpdsPublicationUseCase,
) {
    suspend operator fun invoke(url: String) {
        json.parseToJsonElement(validateHttpResponse(url)).jsonObject["publications"]?.jsonArray?.forEach {
            validateOpdsPublication(url, it.jsonObject)
        }
    }
}

class ValidateLinkUseCaseImpl(
    val validateHttpResponse: ValidateHttpResponseForUrlUseCase,
    val opdsFeedValidator: OpdsFeedValidator,
    val opdsPublicationValidator: OpdsPublicationValidator,
    val respectAppManifestValidator: RespectAppManifestValidator,
) : ValidateLinkUseCase {
    override suspend fun invoke(url: String, type: String?) {
        when (type) {
            "application/opds+json" -> opdsFeedValidator(url)
            "application/opds-publication+json" -> opdsPublicationValidator(url)
            "application/json" -> respectAppManifestValidator(url)
            else -> validateHttpResponse(url)
        }
    }
}

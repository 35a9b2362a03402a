/*
 * Validates an app manifest by fetching it and resolving its url and feed fields against the
 * manifest URL. It then requires the page at url to declare at least one icon and validates the
 * feed as an OPDS feed.
 */
package world.respect.domain.respectappmanifest.validator

import java.net.URI
import kotlinx.serialization.json.*
import world.respect.domain.getfavicons.GetFavIconUseCase
import world.respect.domain.opds.validator.OpdsFeedValidator
import world.respect.domain.validator.ValidateHttpResponseForUrlUseCase

class RespectAppManifestValidator(
    val validateHttpResponse: ValidateHttpResponseForUrlUseCase,
    val json: Json,
    val opdsFeedValidator: OpdsFeedValidator,
    val getFavIcon: GetFavIconUseCase,
) {
    suspend operator fun invoke(url: String) {
        val manifest = json.parseToJsonElement(validateHttpResponse(url)).jsonObject
        val (page, feed) = listOf("url", "feed").map {
            // A missing field fails with an IllegalStateException that names it.
            URI(url).resolve(checkNotNull(manifest[it]) { "$url: no $it" }.jsonPrimitive.content).toString()
        }
        check(getFavIcon(page).isNotEmpty()) { "$page: no icon" }
        opdsFeedValidator(feed)
    }
}

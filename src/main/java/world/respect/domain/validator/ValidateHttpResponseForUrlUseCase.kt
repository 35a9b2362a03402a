/*
 * Fetches a URL's body as text. expectSuccess makes Ktor throw on error statuses, so a returned
 * value means the response succeeded.
 */
package world.respect.domain.validator

import io.ktor.client.HttpClient
import io.ktor.client.plugins.expectSuccess
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText

class ValidateHttpResponseForUrlUseCase(val httpClient: HttpClient) {
    suspend operator fun invoke(url: String) = httpClient.get(url) { expectSuccess = true }.bodyAsText()
}

interface ValidateLinkUseCase {
    suspend operator fun invoke(url: String, type: String?)
}

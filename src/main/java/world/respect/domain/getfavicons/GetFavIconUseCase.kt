/*
 * Fetches a page with Jsoup and returns the absolute href of every link whose rel contains icon,
 * ignoring case.
 */
package world.respect.domain.getfavicons

import org.jsoup.Jsoup

interface GetFavIconUseCase {
    operator fun invoke(url: String): List<String>
}

class GetFavIconsUseCaseImpl : GetFavIconUseCase {
    override fun invoke(url: String) = Jsoup.connect(url).get().select("link[rel~=(?i)icon]").map { it.absUrl("href") }
}

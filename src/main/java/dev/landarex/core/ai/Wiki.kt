package dev.landarex.core.ai

import dev.landarex.core.licence.Json
import dev.landarex.core.net.ServerUrls
import java.net.URLEncoder

/**
 * Pure logic of the `wiki` tool: which Wikipedia edition to ask per query script, the two REST API
 * requests (search the page, then fetch its summary), and tolerant parsers for those two JSON bodies.
 * No network here — this builds/parses so it stays testable on the JVM.
 *
 * Requests carry a descriptive `User-Agent` from [MetWeather.userAgent]. Replies can be attributed
 * "По Википедии" via [withCredit]. Combining stress marks are stripped from extracts before use.
 */
object Wiki {

    /** The attribution phrase put in front of an answer. */
    const val CREDIT = "По Википедии"

    /** One search hit: the page key (for the summary URL), its title, and its description if any. */
    data class Hit(val key: String, val title: String, val description: String?)

    /** A fetched article: display title, REST `type` (`standard` by default), and the extract text. */
    data class Summary(val title: String, val type: String, val extract: String)

    /**
     * Caps the search at three hits per request.
     */
    private const val LIMIT = 3
    private const val RU = "ru"
    private const val EN = "en"
    private const val HY = "hy"

    /**
     * The Wikipedia editions to ask for a query: the one matching its script first, then Russian,
     * then English. Armenian ⇒ hy, Cyrillic ⇒ ru, Latin letters ⇒ en, anything else ⇒ ru.
     */
    fun wikisFor(query: String): List<String> {
        val language = when {
            // Armenian is tested before Cyrillic, so a query mixing both scripts goes to hy.
            query.any { it.code in 0x0531..0x0587 } -> HY
            query.any { it.code in 0x0400..0x04FF } -> RU
            // Only ASCII Latin letters count here; a query with no letters from any of the three
            // scripts falls through to ru.
            query.any { it in 'a'..'z' || it in 'A'..'Z' } -> EN
            else -> RU
        }
        // distinct drops the repeat when the script edition is ru or en. For example, "Paris"
        // gives [en, ru] and "Ереван" gives [hy, ru, en].
        return listOf(language, RU, EN).distinct()
    }

    /**
     * The page search request — a GET with a descriptive `User-Agent`. The response carries
     * the page keys to fetch ([parseSearch]).
     */
    fun searchRequest(query: String, versionName: String, wiki: String = RU): HttpRequest =
        HttpRequest(
            url = "${host(wiki)}/w/rest.php/v1/search/page?q=${encode(query.trim())}&limit=$LIMIT",
            headers = mapOf("User-Agent" to MetWeather.userAgent(versionName)),
        )

    /**
     * The page summary request — a GET with a descriptive `User-Agent`. [key] is the `key` from a
     * search hit (or a title); spaces become underscores before it is URL-encoded.
     */
    fun summaryRequest(key: String, versionName: String, wiki: String = RU): HttpRequest =
        HttpRequest(
            url = "${host(wiki)}/api/rest_v1/page/summary/${encode(key.trim().replace(' ', '_'))}",
            headers = mapOf("User-Agent" to MetWeather.userAgent(versionName)),
        )

    /**
     * Parses a page search body `{"pages":[{"key","title","description"}, …]}` into hits.
     * Tolerant of unknown fields; entries without a title are skipped, a malformed body gives an empty list.
     */
    fun parseSearch(body: String): List<Hit> {
        val root = Json.parseObject(body) ?: return emptyList()
        val pages = root["pages"] as? List<*> ?: return emptyList()
        return pages.mapNotNull { page ->
            val fields = page as? Map<*, *> ?: return@mapNotNull null
            // A hit needs a title. When the key is missing, the title stands in for it.
            val title = fields["title"] as? String ?: return@mapNotNull null
            Hit(
                key = fields["key"] as? String ?: title,
                title = title,
                description = fields["description"] as? String,
            )
        }
    }

    /** Parses a page summary body, or null when there is no usable extract. */
    fun parseSummary(body: String): Summary? {
        val root = Json.parseObject(body) ?: return null
        // A blank or whitespace-only extract counts as no extract, so the caller can move on to
        // the next hit or edition.
        val extract = (root["extract"] as? String)?.trim().orEmpty()
        if (extract.isEmpty()) return null
        return Summary(
            title = root["title"] as? String ?: "",
            type = root["type"] as? String ?: "standard",
            extract = extract,
        )
    }

    /**
     * The tool reply: "title: opener", where the opener is the stress-stripped extract cut to the
     * leading sentences that fit the remaining length budget.
     */
    fun result(summary: Summary): ToolResult {
        // The budget leaves room for the title. With a 10-character title the opener gets 388
        // characters, and "title: opener" aims at about 400 in all.
        val opener = firstSentences(stripStress(summary.extract), 398 - summary.title.length)
        return ToolResult.ok("${summary.title}: $opener")
    }

    /**
     * Puts the credit in front of the trimmed [reply], unless it already starts with it
     * (checked case-insensitively).
     */
    fun withCredit(reply: String): String =
        if (reply.trim().startsWith(CREDIT, ignoreCase = true)) reply.trim() else "$CREDIT, ${reply.trim()}"

    /**
     * Removes the credit phrase and its trailing punctuation from the front of the trimmed [reply] and
     * capitalises what follows. A reply that is nothing but the credit is returned trimmed as is.
     */
    fun withoutCredit(reply: String): String {
        val trimmed = reply.trim()
        if (!trimmed.startsWith(CREDIT, ignoreCase = true)) return trimmed
        // Drops any run of commas, colons, spaces and dashes after the credit. For example, "по
        // википедии: столица" becomes "Столица".
        val rest = trimmed.substring(CREDIT.length).trimStart { it == ',' || it == ':' || it == ' ' || it == '—' || it == '-' }
        return if (rest.isEmpty()) trimmed else rest[0].uppercaseChar() + rest.substring(1)
    }

    /** The leading sentences of [text] that fit [budget] characters. */
    fun firstSentences(text: String, budget: Int): String {
        val kept = buildString {
            for (s in ReplyText.sentences(text)) {
                // The first sentence is always taken, even if it is over budget. Each later one
                // must fit together with its joining space.
                if (isNotEmpty() && length + 1 + s.length > budget) break
                if (isNotEmpty()) append(' ')
                append(s)
            }
        }
        // With no sentences the whole text is used. Anything still longer than the budget is then
        // hard-cut to it.
        return ToolResult.clip(kept.ifEmpty { text }).let { if (it.length > budget) ToolResult.clip(it.take(budget)) else it }
    }

    /**
     * Strips Combining Acute Accent — the stress marks found in extracts.
     * A non-breaking space is folded to a regular space.
     */
    fun stripStress(text: String): String =
        text.replace("\u0301", "").replace('\u00a0', ' ')

    private fun host(wiki: String): String = ServerUrls.of("wikipedia", "https://{wiki}.wikipedia.org").replace("{wiki}", wiki)

    /** URL encoding with space as `%20` instead of `+`. */
    private fun encode(text: String): String =
        URLEncoder.encode(text, "UTF-8").replace("+", "%20")
}

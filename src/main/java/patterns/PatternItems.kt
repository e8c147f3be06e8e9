/*
 * Lists video-host link patterns as regex source strings, exposed through getPattern and, for all
 * hosts in declaration order, through getPatternItems.
 */
package patterns

/**
 * Links to the video hosts a message may point at. matchesBlockedTerm joins every item's pattern
 * into one alternation, so a text holding any of these links counts as a video.
 */
enum class PatternItem(private val pattern: String) {
    /**
     * Every pattern makes the scheme and the usual subdomains optional but needs a path after the
     * host, so a bare host name does not match.
     */
    YOUTUBE("(?:https?://)?(?:www\\.|m\\.|music\\.)?(?:youtube\\.com/(?:watch|embed|shorts|v)\\b|youtu\\.be/)\\S+"),
    VIMEO("(?:https?://)?(?:www\\.|player\\.)?vimeo\\.com/(?:\\S*/)?\\d{6,11}"),
    DAILYMOTION("(?:https?://)?(?:www\\.)?(?:dailymotion\\.com/(?:embed/)?video|dai\\.ly)/\\w+"),
    COUB("(?:https?://)?(?:www\\.)?coub\\.com/(?:embed|view)/\\w+"),
    RUTUBE("(?:https?://)?(?:www\\.)?rutube\\.ru/(?:play/embed|video)/\\w+"),
    TED("(?:https?://)?(?:www\\.|embed\\.)?ted\\.com/talks/\\w+"),
    WISTIA("(?:https?://)?\\S*(?:wistia\\.(?:com|net)|wi\\.st)/(?:medias|embed)/\\S+"),
    FACEBOOK("(?:https?://)?(?:www\\.|m\\.)?(?:facebook\\.com/\\S+/videos/\\d+|fb\\.watch/\\w+)");

    fun getPattern() = pattern
}

/**
 * Each call builds a new list in declaration order.
 */
fun getPatternItems(): List<PatternItem> = PatternItem.values().toList()

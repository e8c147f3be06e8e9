/*
 * Chooses a MessageType for a chat message and splits raw text into typed video, image and text
 * pieces. Callers set role, mime type, forced and linked flags on a Builder and then call build.
 * For messages with parts, build returns text directly. Otherwise it derives URL, SVG, term and
 * event flags from the text and hands the builder to a private constructor, whose classify walks
 * an ordered rule list. extractLinks separately registers URL patterns on a PatternTokenizer and
 * tokenizes the message.
 */
package chat.message

import app.chat.message.MessageContent
import app.chat.message.MessageType
import app.config.RemoteConfig
import app.log.AppLogger
import app.markdown.emoji.PatternTokenizer
import util.matchesBlockedTerm

class MessageClassifier private constructor(
    private val text: String,
    private val isInternal: Boolean,
    private val isPrivate: Boolean,
    private val isTech: Boolean,
    private val isImage: Boolean,
    private val isVideo: Boolean,
    private val isUrlImage: Boolean,
    private val isTiff: Boolean,
    private val isSvg: Boolean,
    private val isSystem: Boolean,
) {
    /**
     * Arguments bind by position: text takes role, isInternal takes isUrlImage, isPrivate
     * isImageOrRaw, isTech isForced, isImage isVideo, isVideo isLinked, isUrlImage isTech, and
     * isSystem the builder's isImage; reordering either list changes every classification.
     */
    private constructor(builder: Builder) : this(
        builder.role,
        builder.isUrlImage,
        builder.isImageOrRaw,
        builder.isForced,
        builder.isVideo,
        builder.isLinked,
        builder.isTech,
        builder.isTiff,
        builder.isSvg,
        builder.isImage,
    )

    /**
     * The first matching branch wins, so the three SYSTEM checks shadow all below, and null
     * content is SYSTEM; each MessageType factory receives text, which holds the role, not the
     * content.
     */
    fun classify(content: String?) = when {
        content == null -> MessageType.SYSTEM
        isUrlImage -> MessageType.SYSTEM
        isSystem -> MessageType.SYSTEM
        isTech && isPrivate && isTiff -> MessageType.file(text)
        isTech && !isPrivate -> MessageType.file(text)
        isInternal  -> MessageType.image(text)
        isSvg -> MessageType.image(text)
        isTech && isPrivate && !isTiff -> MessageType.image(text)
        isImage -> MessageType.video(text)
        isVideo -> MessageType.link(text)
        else -> MessageType.text(text)
    }.also {
        // Logs the chosen type's name and only the first line of content, and only while the
        // remote flag is on.
        if (RemoteConfig.messageTypeLogEnabled) {
            AppLogger.logDebug("MESSAGE_TYPE", "${it.name}, ${content?.substringBefore("\n")}")
        }
    }

    /**
     * Setters only record inputs; build must come last because resolveType overwrites the URL,
     * SVG, video and image flags before the classifier reads them.
     */
    class Builder(private val text: String?) {
        var isTech = false
            private set
        var isImage = false
            private set
        var isUrlImage = false
            private set
        var isTiff = false
            private set
        var isSvg = false
            private set
        var isImageOrRaw = false
            private set
        var isVideo = false
            private set
        var isLinked = false
            private set
        var isForced = false
            private set
        private var isTextWithParts = false

        private val imageUrlPattern =
            "(http[s]?:\\/\\/[^\\\\\\n\\s]+(?:(?:\\.png|jpg|jpeg|gif|svg)))[^,;\\s]*\\)?".toRegex()
        private val svgUrlPattern =
            "(?:\\!\\[[\\w ]*\\][\\(]?)?((?:http[s]?:\\/\\/)?[^\\\\\\n\\s]+\\.(?:svg))[\\)]?".toRegex()
        /**
         * Stays "customer" unless setRole receives a non-null value.
         */
        var role = "customer"
            private set

        fun build() = resolveType()

        fun setForced(p: Boolean?): Builder {
            // Null counts as false.
            this.isForced = p == true
            return this
        }

        fun setMimeType(mimeType: String?): Builder {
            // Substring checks on the message text, not the mime type; isImageOrRaw uses this
            // substring isSvg, which resolveType later replaces with the regex result.
            isTiff = this.text?.contains("tiff") == true
                    || this.text?.contains("tif") == true
            isSvg = this.text?.contains(".svg") == true
            isImageOrRaw = mimeType == "image"
                    || (mimeType == "raw" && isSvg)
            return this
        }

        fun setLinked(p: Boolean): Builder {
            this.isLinked = p
            return this
        }

        fun setRole(p: String?): Builder {
            // isTech is recomputed on every call, becoming false for null, while role keeps its
            // previous value when null is passed.
            this.isTech = p == "tech"
            p?.let { this.role = p }
            return this
        }

        fun setTextWithParts(p: Boolean): Builder {
            this.isTextWithParts = p
            return this
        }

        private fun resolveType() = when {
            // Messages with parts skip every pattern check and are typed as text carrying the
            // role.
            isTextWithParts -> MessageType.text(role)
                .also {
                    if (RemoteConfig.messageTypeLogEnabled) {
                        AppLogger.logDebug("MESSAGE_TYPE", "is text with parts")
                    }
                }
            else -> {
                isUrlImage = text != null && imageUrlPattern.containsMatchIn(text)
                isSvg = text != null && svgUrlPattern.containsMatchIn(text)
                isVideo = matchesBlockedTerm(text)
                // Text that parses to an event, such as "set_rating", sets isImage; the
                // constructor binds that flag to isSystem, so the message classifies as SYSTEM.
                isImage = ChatEventType.parse(text) != ChatEventType.NONE
                if (RemoteConfig.messageTypeLogEnabled) {
                    AppLogger.logDebug("MESSAGE_TYPE", "++++++++++++++++++++++++++++++++++++>")
                    AppLogger.logDebug("MESSAGE_TYPE", "is image: $isImage")
                    AppLogger.logDebug("MESSAGE_TYPE", "is svg: $isSvg")
                    AppLogger.logDebug("MESSAGE_TYPE", "is video: $isVideo")
                    AppLogger.logDebug("MESSAGE_TYPE", "is NotTechNone: ${isImage}")
                }
                MessageClassifier(this).classify(text)
            }
        }

        companion object {
            fun findImageUrl(text: String?): String? {
                if (text == null) return null
                val pattern = "(http[s]?:\\/\\/[^\\\\\\n\\s]+(?:(?:\\.png|jpg|jpeg|gif|svg)))[^,;\\s]*\\)?".toRegex()
                val matcher = pattern.find(text)?.groups?.get(1)?.value
                return matcher
            }
        }
    }

    companion object {
        /**
         * Returns null for null input or when any step throws; the stack trace is printed, not
         * rethrown.
         */
        fun extractLinks(rawMessage: String?, role: String): List<MessageContent>? {
            rawMessage ?: return null
            val type = MessageType.Companion
            // textUrl holds MessageType.video and rawUrl MessageType.text; all three types carry
            // the role.
            val textUrl = type.video(role)
            val image = type.image(role)
            val rawUrl = type.text(role)
            var resultList: List<MessageContent>? = null
            // Each call compiles every pattern and builds a fresh tokenizer, so no rules carry
            // over between messages.
            val tokenizer = PatternTokenizer()
            try {
                // Coub
                val coub = "(?:http[s]?:\\/\\/)?(?:www)?\\.?coub\\.com\\/(?:embed|view|api)\\/([_a-zA-Z0-9]+)[^,;\\s]*".toPattern()
                tokenizer.addRule(coub, textUrl)

                // Dailymotion
                val dailyMotion = "(?:http[s]?://)?(?:www\\.)?(?:(?:dailymotion\\.com(?:/embed)?/video)|dai\\.ly)/([a-zA-Z0-9]+)[^,;\\s]*".toPattern()
                tokenizer.addRule(dailyMotion, textUrl)

                //Facebook
                val facebook =
                    "(?:http[s]?://)?(?:www.|web.|m.)?(?:facebook|fb)?.com/(?:(?:video.php|watch?/)?\\?v=|.+/videos(?:/.+)?/)(\\d+)[^,;\\s]*".toPattern()
                tokenizer.addRule(facebook, textUrl)

                //Hulu
                val hulu =
                    "(?:http[s]?:\\/\\/)?(?:www.)?hulu\\.(?:(?:com\\/\\S*(?:w(?:atch)?|eid)(?:\\/|=)?)|(?:tv\\/))?([a-zA-Z0-9]+)[^,;\\s]*".toPattern()
                tokenizer.addRule(hulu, textUrl)

                //RuTube
                val ruTube =
                    "(?:http[s]?://)(?:w{3})?(?:player\\.)?rutube\\.ru/video/(?:embed/)?([A-Za-z0-9]+)[^,\\s]*".toPattern()
                tokenizer.addRule(ruTube, textUrl)

                //TedConference
                val tedconference =
                    "(?:http[s]?:\\/\\/)?(?:www|embed)?\\.?ted\\.com\\/talks\\/([_a-zA-Z0-9]+)[^,;\\s]*".toPattern()
                tokenizer.addRule(tedconference, textUrl)

                //Ustream
                val ustream =
                    "(?:http[s]?:\\/\\/)?(?:www\\.)?ustream.(?:com|tv)\\/(?:recorded|embed|channel)\\/?(?:([0-9]+)|(\\S+))[^,;\\s]*".toPattern()
                tokenizer.addRule(ustream, textUrl)

                //Vimeo
                val vimeo =
                    "(?:http[s]?://)(?:w{3})?(?:player\\.)?vimeo\\.com/(?:[a-z]*/)*([0-9]{6,11})[^,;\\s]*".toPattern()
                tokenizer.addRule(vimeo, textUrl)

                //Vzaar
                val vzaar =
                    "(?:http[s]?://)?(?:.+)?vzaar.com/?(?:videos/)?([0-9]+)[^,;\\s]*".toPattern()
                tokenizer.addRule(vzaar, textUrl)

                //Wistia
                val wistia =
                    "(?:http[s]?:\\/\\/)?(?:.+)?(?:wistia\\.(?:com|net)|wi\\.st)\\/(?:medias|embed|series)\\/(?:iframe\\/?)?(?:\\S+\\?\\S*wvideoid=)?([a-zA-Z0-9]+)[^,;\\s]*".toPattern()
                tokenizer.addRule(wistia, textUrl)

                //Youtube Music
                val ytm =
                    "(?:http[s]?:\\/\\/)(?:www.)?(?:m.)?music.youtu(?:be|.be)?(?:\\.com)?(?:(?:\\w*.?:\\/\\/)?\\w*.?\\w*-?.?\\w*\\/(?:embed|e|v|watch|.*\\/)?\\??(?:feature=\\w*\\.?\\w*)?&?(?:v=)?\\/?)([\\w\\d_-]{11})[^,;\\s]*".toPattern()
                // YouTube Music is registered before plain YouTube, whose pattern differs only by
                // lacking the music prefix.
                tokenizer.addRule(ytm, textUrl)

                //Youtube
                val youtube = "(?:http[s]?:\\/\\/)(?:www.)?(?:m.)?youtu(?:be|.be)?(?:\\.com)?(?:(?:\\w*.?:\\/\\/)?\\w*.?\\w*-?.?\\w*\\/(?:embed|e|v|watch|.*\\/)?\\??(?:feature=\\w*\\.?\\w*)?&?(?:v=)?\\/?)([\\w\\d_-]{11})[^,;\\s]*".toPattern()
                tokenizer.addRule(youtube, textUrl)
                //Image url
                val inlineImage = "(http[s]?:\\/\\/[^\\\\\\n\\s]+(?:(?:\\.png|jpg|jpeg|gif|svg)))[^,;\\s]*\\)?".toPattern()
                // Image links reuse the Builder's imageUrlPattern expression and map to the image
                // type.
                tokenizer.addRule(inlineImage, image)

                tokenizer.setDefaultType(rawUrl)
                resultList = tokenizer.tokenize(rawMessage)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return resultList
        }
    }
}

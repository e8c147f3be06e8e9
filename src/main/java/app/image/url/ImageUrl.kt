/*
 * Turns a stored image or file reference into a loadable address. Blank input gives null, and
 * input that already looks like a direct http(s) image link is returned unchanged. Anything else
 * goes to a builder chosen by type. Each builder uses the UUID found by extractUuid when there is
 * one, and otherwise appends the whole reference to a fixed proxy prefix.
 */
package app.image.url

fun resolveImageUrl(
    type: Int,
    url: String?,
    fileName: String? = null
): String? {
    if (url.isNullOrBlank()) {
        return null
    }

    // If the URL is already a direct image link - use as is
    if (
        "(http[s]?:\\/\\/[^\\\\\\n\\s]+(?:(?:\\.png|jpg|jpeg|gif|svg)))[^,;\\s]*\\)?"
            .toRegex()
            .containsMatchIn(url)
    ) {
        return url
    }

    // Types 0 to 4 each select one builder, and any other value gives null. For type 4 a null
    // fileName becomes an empty string, so the address ends right after the inline/yes/ segment.
    return when (type) {
        0 -> avatarUrl(url)
        1 -> thumbnailUrl(url)
        2 -> fileUrl(url)
        3 -> cdnUrl(url)
        4 -> inlineImageUrl(url, fileName.orEmpty())
        else -> null
    }
}

private fun avatarUrl(url: String): String? {
    if (url.isBlank()) return null
    if ("(http[s]?:\\/\\/[^\\\\\\n\\s]+(?:(?:\\.png|jpg|jpeg|gif|svg)))[^,;\\s]*\\)?".toRegex().containsMatchIn(url)) {
        return url
    }

    // With a UUID the avatar is cropped to 144x144 around the centre; without one, the same crop
    // is requested through the proxy prefix.
    val uuid = extractUuid(url)
    return if (uuid != null) {
        "https://ucarecdn.com/$uuid/-/scale_crop/144x144/center/"
    } else {
        "https://ucr.synevik.com/-/scale_crop/144x144/center/https://res.cloudinary.com/synevik/$url"
    }
}

private fun thumbnailUrl(url: String): String? {
    if (url.isBlank()) return null
    val uuid = extractUuid(url)
    return if (uuid != null) {
        "https://ucarecdn.com/$uuid/-/resize/x390/"
    } else {
        "https://ucr.synevik.com/https://res.cloudinary.com/synevik/$url"
    }
}

private fun fileUrl(url: String): String? {
    if (url.isBlank()) return null
    val uuid = extractUuid(url)
    return if (uuid != null) {
        "https://ucarecdn.com/$uuid/"
    } else {
        "https://ucr.synevik.com/https://res.cloudinary.com/synevik/$url"
    }
}

private fun cdnUrl(url: String): String? {
    if (url.isBlank()) return null
    val uuid = extractUuid(url)
    return if (uuid != null) {
        "https://ucarecdn.com/$uuid/"
    } else {
        "https://ucr.synevik.com/https://res.cloudinary.com/synevik/raw/upload/$url"
    }
}

private fun inlineImageUrl(url: String, fileName: String): String? {
    if (url.isBlank()) return null
    val uuid = extractUuid(url)
    return if (uuid != null) {
        "https://ucarecdn.com/$uuid/-/inline/yes/$fileName"
    } else {
        "https://ucr.synevik.com/https://res.cloudinary.com/synevik/raw/upload/$url"
    }
}

// Returns the first UUID found in the given string, if any
fun extractUuid(url: String?): String? {
    if (url == null) return null
    // Matching is case-sensitive, so only lowercase hex UUIDs are found. Group 1 holds the
    // 36-character UUID, and any trailing non-space text matched by \S* is dropped. For example,
    // a/123e4567-e89b-12d3-a456-426614174000/x.png yields only the UUID.
    val match = "([0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12})\\S*"
        .toRegex()
        .find(url)
    return match?.groups?.get(1)?.value
}

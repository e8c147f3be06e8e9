/*
 * Holds three counts; the second constructor copies them field for field from the remote-layer
 * NKbRatingsCount.
 */
package app.ui.knowledgebase.models

import com.synevik.library.repository.models.remote.knowledge_base.NKbRatingsCount

/**
 * How many positive, neutral and negative ratings an article or section has.
 */
data class RatingsCount(val positive: Int, val neutral: Int, val negative: Int) {
    constructor(count: NKbRatingsCount) : this(count.positive, count.neutral, count.negative)
}

/*
 * Lets any Fragment open a knowledge-base article inside one of its own containers.
 */
package app.ui.kb.article

import androidx.fragment.app.Fragment
import app.FragmentAnimations
import app.synevik.extensions.addFragmentWithAnimation
import com.synevik.library.ui.screens.knowledge_base.article.ArticleFragment

fun Fragment.showArticle(containerId: Int, articleId: Int, transactionGroupId: String? = null) {
    val animations = FragmentAnimations.NONE
    // The article is added through the child fragment manager, with no animation in either slot.
    childFragmentManager.addFragmentWithAnimation(
        containerId,
        ArticleFragment.newInstance(articleId),
        "HcKbArticleFragment",
        animations,
        animations
    )
}

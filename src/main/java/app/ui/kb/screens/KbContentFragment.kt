/*
 * Hosts the knowledge-base screens as a stack of child fragments and drives one shared toolbar and
 * branding view above them. The "type" argument picks the first screen: the category list or a
 * single article. Child screens report back through the listener interfaces this class implements.
 * Choosing a category or an article pushes a category-details screen, and clicking an article
 * pushes an article screen. Titles reported by each child are kept per fragment tag, so that
 * popping a screen restores the title of the one beneath it. The binding exists only between
 * onCreateView and onDestroyView, and listener only between onAttach and onDetach.
 */
package app.ui.kb.screens

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import app.FragmentAnimations
import app.ViewIds
import base.BaseFragment
import app.binding.BrandingBinding
import app.synevik.extensions.addFragmentWithAnimation
import app.synevik.extensions.findFragmentByTag
import app.synevik.extensions.getColor
import app.synevik.extensions.getCurrentFragmentTagOrEmpty
import app.synevik.extensions.openPoweredByLink
import synevik.kb.categories.details.CategoryDetailsFragment
import com.synevik.library.ui.screens.knowledge_base.categories.list.HcKbCategoriesFragment
import app.ui.knowledgebase.models.ArticleDetails
import app.ui.knowledgebase.models.Category
import com.synevik.library.ui.screens.knowledge_base.article.ArticleFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

class KbContentFragment : BaseFragment(),
    ArticleFragment.ArticleLinkListener,
    HcKbCategoriesFragment.Listener,
    CategoryDetailsFragment.Listener {
    companion object {
        /**
         * The factory always starts on the category list; the other branch of openInitialScreen is
         * reached only through arguments built elsewhere.
         */
        fun newInstance(): KbContentFragment = KbContentFragment().apply {
            arguments = bundleOf("type" to "TYPE_CATEGORIES")
        }
    }

    /**
     * The host implements this to receive onDone when the toolbar's close button is pressed.
     */
    interface KbHostListener : BaseFragment.BaseFragmentCallback

    private var listener: KbHostListener? = null
    @get:JvmName("kbViewModel")
    private val viewModel: KbViewModel by viewModel()
    private var binding: BrandingBinding? = null
    /**
     * Maps a child fragment tag to the last title reported while that child was on top.
     */
    private val titlesByTag = mutableMapOf<String, String>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is KbHostListener) {
            listener = context
        }
        // The parent fragment is checked after the context, so when both implement KbHostListener
        // the parent fragment becomes the listener.
        if (parentFragment is KbHostListener) {
            listener = parentFragment as KbHostListener
        }
    }


    /**
     * Missing arguments, or a "type" that is not a String, fall back to the categories screen. A
     * string other than the two known types opens nothing. For TYPE_PREVIEW, a missing or non-Int
     * "article_id" opens article -1.
     */
    private fun openInitialScreen() {
        val type = arguments?.let {
            val extra = it.get("type")
            if (extra is String) extra else "TYPE_CATEGORIES"
        } ?: "TYPE_CATEGORIES"
        if (type == "TYPE_CATEGORIES") {
            showCategories()
        } else if (type == "TYPE_PREVIEW") {
            val id = this.arguments?.get("article_id") as? Int ?: -1
            showArticle(id)
        }
    }

    override fun initViews() {
        openInitialScreen()
        val brandingView = getBinding().brandingView
        // The branding view starts hidden when branding is disabled, and onSlide then leaves it
        // alone.
        brandingView.visibility = if(viewModel.isBrandingEnabled()) View.VISIBLE else View.GONE
        brandingView.setOnClickListener {
            // only react while the branding view is fully shown
            if (it.alpha == 1f) {
                brandingView.context.openPoweredByLink()
            }
        }
    }

    /**
     * Clearing the titles when no child is left stops stale titles being shown for tags that are
     * pushed again later.
     */
    override fun onChildStackEmpty() {
        this.titlesByTag.clear()
    }

    /**
     * This throws if it is called before onCreateView or after onDestroyView.
     */
    private fun getBinding() = binding!!
    private fun getViewModel() = viewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BrandingBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    /**
     * The home button starts hidden. onTitleChanged and popChildFragment show it only while a
     * child fragment can be popped. The first title comes from the "article_name" argument, or is
     * empty.
     */
    override fun loadData() {
        val context = requireContext()
        val theme = getViewModel().getOptions().theme

        val backgroundColor = getColor(context, theme.chatArea.backgroundColor)

        getBinding().fragmentContainer.setBackgroundColor(backgroundColor)
        val toolbar = (getBinding().toolbar)
        toolbar.applyTheme(getViewModel().getOptions().theme)
        // Close hands control to the host, while home acts as a system back press.
        toolbar.setCloseButtonListener { listener?.onDone() }
        toolbar.setHomeButtonListener { activity?.onBackPressed() }
        val title = this.arguments?.get("article_name") as? String ?: ""
        toolbar.setTitle(title)
        toolbar.setHomeButtonVisible(false)
        binding!!.brandingView.setTheme(theme)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.binding = null
    }

    override fun onDetach() {
        super.onDetach()
        this.listener = null
    }

    private fun showArticle(articleId: Int) {
        // The tag must match the one refreshArticle looks up.
        childFragmentManager.addFragmentWithAnimation(
            ViewIds.fragmentContainer,
            com.synevik.library.ui.screens.knowledge_base.article.ArticleFragment.newInstance(articleId),
            "HcKbArticleFragment",
            FragmentAnimations.enterAnimation,
            FragmentAnimations.exitAnimation
        )
        this.refreshBackCallbackLater()
    }

    private fun showCategoryDetails(categoryId: Int, sectionId: Int, title: String?) {
        childFragmentManager.addFragmentWithAnimation(
            ViewIds.fragmentContainer,
            CategoryDetailsFragment.Factory.newInstance(categoryId, sectionId, title),
            "HcKbCategoryDetailsFragment",
            FragmentAnimations.enterAnimation,
            FragmentAnimations.exitAnimation
        )
        this.refreshBackCallbackLater()
    }

    private fun showCategories() {
        // Unlike the other two pushes, the category list is added without enter or exit
        // animations.
        childFragmentManager.addFragmentWithAnimation(
            ViewIds.fragmentContainer,
            HcKbCategoriesFragment.newInstance(),
            "HcKbCategoriesFragment"
        )
        this.refreshBackCallbackLater()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.registerBackHandler(true)
    }

    /**
     * The more button stays visible until popChildFragment hides it. Pressing it opens the share
     * menu of the article on top.
     */
    override fun onLinkSelected(articleUrl: String) {
        val toolbar = this.getBinding().toolbar
        toolbar.setMoreButtonVisible(true)
        toolbar.setMoreButtonEnabled(true)
        toolbar.setMoreButtonListener { this.refreshArticle() }
    }

    private fun refreshArticle() {
        // The cast is nullable, so when no fragment has this tag, nothing happens.
        val articleFragment = childFragmentManager.findFragmentByTag("HcKbArticleFragment") as ArticleFragment?
        articleFragment?.showShareMenu()
    }

    override fun onSlide(slideOffset: Float) {
        if (this.getViewModel().isBrandingEnabled()) {
            val brandingView = this.getBinding().brandingView
            // Branding shows only near the fully open position: an offset of 0.96 shows it, and
            // 0.9 hides it.
            brandingView.visibility = if (slideOffset > 0.95f) View.VISIBLE else View.GONE
        }
    }

    private fun updateTitle() {
        val toolbar = this.getBinding().toolbar
        // An empty title is set when the current top tag has no recorded title.
        val title = this.titlesByTag[this.childFragmentManager.getCurrentFragmentTagOrEmpty()]
        toolbar.setTitle(title ?: "")
    }

    override fun onTitleChanged(title: String) {
        val toolbar = this.getBinding().toolbar
        toolbar.setTitle(title)
        toolbar.setHomeButtonVisible(canPopChildFragment())
        // The title is stored under the tag that is on top now, so that updateTitle can restore it
        // after a later pop.
        this.titlesByTag[this.childFragmentManager.getCurrentFragmentTagOrEmpty()] = title
    }

    override fun onArticleClicked(articleId: Int) {
        this.showArticle(articleId)
    }

    override fun onCategorySelected(item: Category) {
        // A chosen category opens its details with section -1 and the category's own title.
        this.showCategoryDetails(item.id, -1, item.title)
    }

    override fun onArticleSelected(item: ArticleDetails) {
        // A chosen article opens the details of its category and section, with no title.
        this.showCategoryDetails(item.categoryId, item.sectionId, null)
    }

    override fun popChildFragment() {
        super.popChildFragment()
        this.updateTitle()
        val toolbar = this.getBinding().toolbar
        toolbar.setHomeButtonVisible(this.canPopChildFragment())
        // The more button is hidden after any pop, because only onLinkSelected shows it again.
        toolbar.setMoreButtonVisible(false)
    }

}

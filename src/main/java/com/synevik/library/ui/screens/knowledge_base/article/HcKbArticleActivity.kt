/*
 * Hosts knowledge-base screens in one fragment container. It opens on the article whose id came in
 * the intent, then swaps in a category list or another article as fragment listener callbacks
 * fire. onCreate inflates the layout before loadArticleFromIntent because setupToolbar reads
 * binding, and then applies theme colors to the window. Each screen change replaces the
 * container's fragment without adding a back stack entry. createIntent writes the article_id and
 * enable_close extras that loadArticleFromIntent and setupToolbar read back.
 */
package com.synevik.library.ui.screens.knowledge_base.article

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import app.FragmentAnimations
import app.ViewIds
import app.binding.ToolbarFragmentBinding
import app.ui.knowledgebase.models.Category
import app.ui.knowledgebase.models.ArticleDetails
import app.ui.screens.base.BaseActivity
import com.synevik.library.ui.screens.knowledge_base.categories.list.HcKbCategoriesFragment
import synevik.kb.categories.details.CategoryDetailsFragment
import app.synevik.extensions.getColor
import app.synevik.extensions.setStatusBarColor
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.utils.views.toolbar.HCToolbarView
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class HcKbArticleActivity : BaseActivity(), HcKbCategoriesFragment.Listener, CategoryDetailsFragment.Listener {

    private val viewModel: ArticleViewModel by viewModel()

    private lateinit var binding: ToolbarFragmentBinding

    override fun onCategorySelected(item: Category) {
        // A category selection passes -1 as the section id and the category title as the third
        // argument.
        showArticleList(item.id, -1, item.title)
    }

    override fun onArticleSelected(item: ArticleDetails) {
        // No title is passed for an article's section, so the list fragment gets a null title.
        showArticleList(item.categoryId, item.sectionId, null)
    }

    /**
     * Delegates to the default onSlide of HcKbCategoriesFragment.Listener, named explicitly with
     * super<> because the class implements two listener interfaces.
     */
    override fun onSlide(slideOffset: Float) = super<HcKbCategoriesFragment.Listener>.onSlide(slideOffset)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ToolbarFragmentBinding.inflate(layoutInflater)
        setContentView(binding.root)

        loadArticleFromIntent()

        applyTheme(viewModel.options.theme)
    }

    fun applyTheme(theme: HCTheme) {
        window.decorView.setBackgroundColor(getColor(this, theme.chatArea.backgroundColor))

        // navigationBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = getColor(this, theme.messageArea.backgroundColor)
        }

        // The status bar is recolored only when the theme sets a statusBarColor; a null value
        // leaves it unchanged.
        viewModel.options.theme.toolbarArea.statusBarColor?.let {
            setStatusBarColor(getColor(this, it))
        }
    }

    private fun loadArticleFromIntent() {
        setupToolbar()

        // A missing extra, or one that is not an Int, gives -1, which is still passed on to
        // showArticle.
        val articleId = intent?.extras?.get("article_id") as? Int ?: -1

        showArticle(articleId)
    }

    override fun onArticleClicked(articleId: Int) {
        showArticle(articleId)
    }

    private fun showArticle(articleId: Int) {
        supportFragmentManager.beginTransaction().apply {
            replace(ViewIds.fragmentContainer, ArticleFragment.newInstance(articleId))
            // Committed without addToBackStack, so the previous fragment is discarded rather than
            // restored on back.
            commit()
        }
    }

    private fun showArticleList(collectionId: Int, sectionId: Int, categoryId: String?) {
        supportFragmentManager.beginTransaction().apply {
            replace(ViewIds.fragmentContainer, CategoryDetailsFragment.newInstance(collectionId, sectionId, categoryId))
            commit()
        }
    }

    private fun setupToolbar(): HCToolbarView {
        val toolbarView = binding.toolbarContainer

        toolbarView.applyTheme(viewModel.options.theme)
        toolbarView.setTitle("")

        toolbarView.setCloseButtonListener {
            finish()
        }

        toolbarView.setHomeButtonListener {
            finish()
        }

        toolbarView.setHomeButtonVisible(true)

        // The close button appears only when createIntent got enableClose true, while home is
        // always visible; both buttons finish the activity.
        toolbarView.setCloseButtonVisible(intent.getBooleanExtra("enable_close", false))

        return toolbarView
    }

    override fun onTitleChanged(title: String) {
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish, so every finish, whether from a toolbar button or elsewhere,
        // uses the app's finish animations.
        overridePendingTransition(FragmentAnimations.finishEnter, FragmentAnimations.finishExit)
    }

    companion object {
        /**
         * These extra keys must match the ones read in loadArticleFromIntent and setupToolbar.
         */
        fun createIntent(context: Context, articleId: Int, enableClose: Boolean = false): Intent {
            return Intent(context, HcKbArticleActivity::class.java).apply {
                putExtra("article_id", articleId)
                putExtra("enable_close", enableClose)
            }
        }
    }
}

/*
 * Shows the knowledge-base categories list and swaps it for search results as the user types into
 * the search field. onViewCreated asks the view model to load categories. The categories and
 * articles LiveData feed showCategories and showItems, which fill the two lazily built adapters
 * and tell the SearchListController which one the recycler view shows. Non-blank text starts a
 * search, and blank text returns to categories through resetSearch. Clicks and scroll progress go
 * out through the Listener found in onAttach, and the binding exists only between onCreateView and
 * onDestroyView.
 */
package com.synevik.library.ui.screens.knowledge_base.categories.list

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.synevik.library.R
import base.BaseFragment
import app.StringIds
import app.binding.SearchListBinding
import app.ui.knowledgebase.models.ArticleDetails
import app.ui.knowledgebase.models.Category
import app.ui.knowledgebase.models.ListItem
import app.categories.adapter.CategoryAdapter
import app.categories.adapter.MixedListAdapter
import app.search.ui.SearchListController
import app.ui.kb.screens.KbScreenListener
import app.synevik.extensions.addScrollProgressListener
import app.synevik.extensions.getColorCompat
import app.synevik.extensions.hideKeyboard
import app.synevik.extensions.textColorFor
import app.synevik.extensions.textColorOn
import app.synevik.extensions.withAlpha
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class HcKbCategoriesFragment : BaseFragment() {

    /**
     * Implemented by the host activity or parent fragment. onAttach picks it up and onDetach drops
     * it, so every call goes through the nullable listener field.
     */
    interface Listener : KbScreenListener {
        fun onArticleSelected(article: ArticleDetails)
        fun onArticleClicked(articleId: Int)
        fun onCategorySelected(category: Category)
    }

    private var listener: Listener? = null

    private var binding: SearchListBinding? = null

    private val viewModel: HcKbCategoriesViewModel by viewModel()

    /**
     * Lazy, so requireContext and the view model are touched only on first use, which is in
     * initViews once the fragment is attached. The same instance then outlives view recreation.
     */
    private val categoriesAdapter: CategoryAdapter by lazy { createCategoriesAdapter() }
    private fun createCategoriesAdapter() = CategoryAdapter(
        context = requireContext(),
        hasFooter = viewModel.isBrandingEnabled(),
        theme = viewModel.options.theme.createCardTitleDescriptionTheme(requireContext()),
        listener = object : CategoryAdapter.OnCategoryClickListener {
            override fun onCategoryClick(item: Category) {
                listener?.onCategorySelected(item)
            }
        }
    )

    /**
     * Shows search results, which mix categories and articles. Its clicks go through
     * onItemSelected rather than straight to the listener.
     */
    private val articlesAdapter: MixedListAdapter by lazy { createArticlesAdapter() }
    private fun createArticlesAdapter() = MixedListAdapter(
        context = requireContext(),
        hasFooter = viewModel.isBrandingEnabled(),
        theme = viewModel.options.theme.createCardTitleDescriptionTheme(requireContext()),
        listener = object : MixedListAdapter.OnItemClickListener {
            override fun onItemClick(item: ListItem) {
                onItemSelected(item)
            }
        }
    )

    /**
     * Built in initViews with the recycler view of each new view; it switches that list between
     * the two adapters.
     */
    private lateinit var cardsAdapter: SearchListController

    /**
     * Returns to the category list. It stops the pending search job first, and is called both for
     * blank text and for the clear icon.
     */
    private fun resetSearch() {
        viewModel.cancelSearch()
        cardsAdapter.showCategories()
        binding!!.placeholder.showContent()
        context?.hideKeyboard()
    }

    /**
     * Hides the keyboard and drops focus from the search field before handing the item on. Headers
     * and section items do nothing when clicked.
     */
    private fun onItemSelected(item: ListItem) {
        context?.hideKeyboard()
        binding!!.searchField.clearFocus()
        when (item) {
            ListItem.Header, is ListItem.SectionItem -> Unit
            is ListItem.CategoryItem -> listener?.onCategorySelected(item.category)
            is ListItem.ArticleItem -> listener?.onArticleSelected(item.article)
        }
    }

    private fun showCategories(categories: List<Category>) {
        binding!!.placeholder.setLoading(false)
        categoriesAdapter.setItems(categories)
        cardsAdapter.showCategories()
    }

    /**
     * An empty result still switches to the search list but covers it with the empty-search
     * placeholder; otherwise the placeholder shows the content.
     */
    private fun showItems(items: List<ListItem>) {
        binding!!.apply {
            if (items.isEmpty()) {
                placeholder.showEmpty(R.string.hckb_search_empty_title,
                    R.string.hckb_search_empty_message, R.drawable.ic_search_empty)
            } else {
                placeholder.showContent()
            }
            articlesAdapter.setItems(items)
            cardsAdapter.showSearch()
        }
    }

    override fun initViews() {
        val context = requireContext()
        binding!!.apply {
            cardsAdapter = SearchListController(
                rvSearchList,
                viewModel.options.theme.createCardTitleDescriptionTheme(context),
                categoriesAdapter,
                articlesAdapter
            )
            rvSearchList.apply {
                layoutManager = LinearLayoutManager(context)
                setHasFixedSize(true)
                // Hides the keyboard on any touch and returns false, so the event is not consumed
                // and the list still scrolls.
                setOnTouchListener { _, _ ->
                    requireContext().hideKeyboard()
                    false
                }
                // Scroll progress is passed to the host through onSlide.
                addScrollProgressListener {
                    listener?.onSlide(it)
                }
            }

            // The spinner stays until showCategories clears it on the first categories value.
            placeholder.setLoading(true)

            searchField.apply {
                setIconLeft(R.drawable.ic_search)
                // Each change to non-blank text starts a new search, which itself cancels the
                // previous one. Clearing the text to blank goes back to the categories.
                afterTextChangedListener = { text ->
                    if (text.isNotBlank()) {
                        viewModel.search(text)
                        placeholder.setSearching(true)
                    } else {
                        resetSearch()
                    }
                }
                // Consumes only the Done action, which just hides the keyboard. Other actions
                // return false and keep their default handling.
                editorActionListener = TextView.OnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        context.hideKeyboard()
                        true
                    } else {
                        false
                    }
                }
                onInputClickListener = {
                }
                onFocusChangedListener = {
                }
                onClearIconClick = {
                    resetSearch()
                }
                attachToRecyclerView(rvSearchList)
            }
            listener?.onTitleChanged(getString(R.string.hckb_categories_title))
        }
    }

    override fun preInit() {
        // Observed with viewLifecycleOwner, so updates arrive only while the view, and with it the
        // binding, exists.
        viewModel.categories.observe(viewLifecycleOwner) {
            showCategories(it)
        }
        viewModel.articles.observe(viewLifecycleOwner) {
            showItems(it)
        }
        viewModel.state.observe(viewLifecycleOwner) {
            // Only Error changes the UI here. Loading, Empty and Loaded are left to the categories
            // observer and the spinner set in initViews.
            if (it == LoadState.Error) binding!!.placeholder.showError(StringIds.loadError)
        }
    }

    override fun loadData() {
        val context = requireContext()
        val theme = viewModel.options.theme
        // Text uses textColorFor and icons use textColorOn, both derived from the message-area
        // background so they read against it.
        val messageTextColor = context
            .getColorCompat(theme.messageArea.backgroundColor)
            .let(::textColorFor)
        val messageIconColor = context
            .getColorCompat(theme.messageArea.backgroundColor)
            .let(::textColorOn)
        val backgroundColor = context
            .getColorCompat(theme.chatArea.backgroundColor)
        val toolbarBackgroundColor = theme
            .toolbarArea
            .backgroundColor
        // The toolbar color backs the input only when the theme has no custom main color and the
        // toolbar color is set; otherwise the input is white.
        val inputBackgroundColor = if (!theme.usesCustomMainColor() && toolbarBackgroundColor != null) {
            context.getColorCompat(toolbarBackgroundColor.toInt())
        } else {
            Color.WHITE
        }
        binding!!.apply {
            rootContent.setBackgroundColor(backgroundColor)
            placeholder.apply {
                progressColor = context.getColorCompat(theme
                    .chatArea
                    .progressViewsColor)
                setSecondaryColor(context.getColorCompat(theme
                    .chatArea
                    .progressViewsColor))
                placeholderColor = messageTextColor
            }
            searchField.apply {
                setIconTint(messageIconColor)
                setIconClearTint(messageIconColor)
                setTextColor(messageTextColor)
                // The hint is the text color at 60% alpha.
                setHintColor(messageTextColor
                    .let { withAlpha(it, 0.6f) })
                setInputBackgroundColor(inputBackgroundColor)
            }
        }
    }

    companion object {
        fun newInstance(): HcKbCategoriesFragment = HcKbCategoriesFragment()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Listener) {
            listener = context
        }
        // Checked after the context, so a parent fragment that implements Listener takes
        // precedence over the activity.
        parentFragment.let {
            if (it is Listener) {
                listener = it
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SearchListBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the view hierarchy is not held after the view is gone. Every binding!! use
        // assumes a live view.
        binding = null
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on each view creation, so a recreated view fetches the categories again.
        viewModel.loadCategories()
    }

}

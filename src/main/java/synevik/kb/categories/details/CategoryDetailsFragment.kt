/*
 * Shows the articles of one knowledge-base category and reports the title, scroll progress and
 * article taps to a host listener. newInstance stores the ids and title in arguments.
 * onViewCreated asks the view model to load the category, and the categories LiveData feeds
 * showCategories, which fills the adapter built in initViews. The binding exists only from
 * onCreateView to onDestroyView, and the listener only from onAttach to onDetach.
 */
package synevik.kb.categories.details

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import app.DimenIds
import base.BaseFragment
import app.binding.RecyclerPlaceholderBinding
import app.ui.knowledgebase.models.Article
import app.features.ui.knowledgebase.articles.list.adapter.ArticleListAdapter
import app.ui.kb.screens.KbScreenListener
import app.synevik.extensions.addDividerDecoration
import app.synevik.extensions.addScrollProgressListener
import app.synevik.extensions.getColor
import app.synevik.extensions.textColorFor
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class CategoryDetailsFragment : BaseFragment() {

    /**
     * Implemented by the host activity or parent fragment; article taps pass only the article id.
     */
    interface Listener : KbScreenListener {
        fun onArticleClicked(articleId: Int)
    }

    companion object Factory {

        /**
         * These keys must match the ones read in onCreate, onViewCreated and initViews; a null
         * categoryTitle makes the first title an empty string.
         */
        fun newInstance(categoryId: Int, sectionId: Int, categoryTitle: String?): CategoryDetailsFragment {
            return CategoryDetailsFragment().apply {
                arguments = bundleOf(
                    "category_id" to categoryId,
                    "section_id" to sectionId,
                    "category_title" to categoryTitle
                )
            }
        }

    }

    private val viewModel by viewModel<CategoryDetailsViewModel>()

    /**
     * Stays -1 unless the arguments carry an Int section id; only values above zero trigger a
     * scroll.
     */
    private var sectionId = -1

    private var listener: Listener? = null

    private var _binding: RecyclerPlaceholderBinding? = null

    // Only valid between onCreateView and onDestroyView
    private val binding: RecyclerPlaceholderBinding
        get() = _binding!!

    private fun showCategories(list: List<Article>) {
        binding.viewPlaceholder.setLoading(false)
        // The title switches from the argument title to the first article's title, or to an empty
        // string when the list is empty.
        listener?.onTitleChanged(list.firstOrNull()?.title ?: "")

        // This cast relies on initViews having installed an ArticleListAdapter before any list
        // arrives.
        val articleAdapter = binding.recyclerView.adapter as ArticleListAdapter
        articleAdapter.setData(list)

        // Scroll to the requested section, if one was passed
        if (sectionId > 0) {
            val position = articleAdapter.findItemPosition(sectionId)
            binding.recyclerView.scrollToPosition(position)
        }
    }

    private fun onCategoryStateChanged(state: CategoryDetailsState) {
        when (state) {
            CategoryDetailsState.Loading -> {}
            CategoryDetailsState.Content -> {}
            CategoryDetailsState.Empty -> {}
            CategoryDetailsState.Error -> {}
        }
    }

    override fun initViews() {
        val context = requireContext()
        val theme = viewModel.options.theme

        with(binding.recyclerView) {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)

            val articleAdapter = ArticleListAdapter(
                context,
                viewModel.isBrandingEnabled(),
                viewModel.options.theme.createCardTitleDescriptionTheme(requireContext())
            ) { article ->
                listener?.onArticleClicked(article.id)
            }
            adapter = articleAdapter

            val topPadding =
                context.resources.getDimensionPixelSize(DimenIds.dividerPadding)

            addItemDecoration(
                com.synevik.library.utils.views.decorations.OffsetItemDecoration(
                    articleAdapter,
                    true,
                    true
                )
            )

            addScrollProgressListener {
                listener?.onSlide(it)
            }

            addDividerDecoration(
                innerEnd = topPadding,
                innerStart = topPadding,
                dividerColor = Color.parseColor("#dcdcdc"),
                style = articleAdapter
            )
        }

        val containerBackground = getColor(context, theme.chatArea.backgroundColor)
        binding.placeholderRoot.setBackgroundColor(containerBackground)

        // Loading stays on until showCategories receives a list, including an empty one.
        binding.viewPlaceholder.setLoading(true)
        listener?.onTitleChanged(arguments?.getString("category_title") ?: "")
    }

    override fun preInit() {
        // viewLifecycleOwner exists only once the view does, so this must run after onCreateView;
        // the observers stop when the view is destroyed, before binding is cleared.
        viewModel.getCategories().observe(viewLifecycleOwner) {
            showCategories(it)
        }

        viewModel.getState().observe(viewLifecycleOwner) {
            onCategoryStateChanged(it)
        }
    }

    override fun loadData() {
        val context = requireContext()
        val theme = viewModel.options.theme

        val text = getColor(context, theme.messageArea.backgroundColor)
        // textColorFor derives the placeholder text color from the message area background, not
        // from the chat area background used for the container.
        val textColor = textColorFor(text)

        with(binding.viewPlaceholder) {
            progressColor = getColor(context, theme.chatArea.progressViewsColor)
            placeholderColor = textColor
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If both implement Listener, the parent fragment wins over the host activity because it
        // is checked second.
        if (context is Listener) listener = context
        parentFragment?.let {
            if (it is Listener) {
                listener = it
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // as? Int keeps the -1 default when the key is missing or holds another type.
        sectionId = arguments?.get("section_id") as? Int ?: sectionId
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = RecyclerPlaceholderBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that callbacks arriving after detach are dropped instead of reaching the old
        // host.
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing id becomes -1, which loadCategoryDetails ignores, so the placeholder keeps
        // loading.
        val categoryId = arguments?.get("category_id") as? Int ?: -1
        viewModel.loadCategoryDetails(categoryId)
    }
}

/*
 * Shows one knowledge-base article. The id passed to newInstance is read in onViewCreated and
 * handed to ArticleViewModel, whose state LiveData drives handleState; a Loaded state fills the
 * header views and sends the HTML to the web view. The content stays hidden behind the placeholder
 * until the web view reports that its script has loaded. While the fragment is resumed, scrolling
 * of the content container becomes a progress-bar width and a read fraction passed to the host
 * listener, which is the parent fragment or the activity. Links, images and the share menu leave
 * the screen through openLink, the image previewer, or the system share and clipboard.
 */
package com.synevik.library.ui.screens.knowledge_base.article

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.core.graphics.ColorUtils
import androidx.core.os.bundleOf
import androidx.core.view.children
import app.StringIds
import base.BaseFragment
import app.binding.ArticleScreenBinding
import app.ui.knowledgebase.models.ArticleDetails
import app.chat.sdk.core.models.menu.menuItemsForShare
import app.chat.sdk.core.models.preview.ImagePreviewModel
import app.ui.kb.screens.KbScreenListener
import app.ui.bottommenu.BottomMenu
import app.ui.bottommenu.MenuItem
import app.dialog.showDefaultThemedMenu
import app.ViewIds
import app.synevik.extensions.addHttpScheme
import app.synevik.extensions.bindAvatar
import app.synevik.extensions.copyToClipboard
import app.synevik.extensions.formatWithSpans
import app.synevik.extensions.initials
import app.synevik.extensions.resolveColor
import app.synevik.extensions.sendEvent
import app.synevik.extensions.shareContent
import app.synevik.extensions.showStyledToast
import app.synevik.extensions.textColorFor
import app.image.url.resolveImageUrl
import com.synevik.library.core.SyneVik
import com.synevik.library.ui.screens.previewer_image.HCImagePreviewerActivity
import com.synevik.library.utils.views.rating.ArticleRatingView
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class ArticleFragment : BaseFragment(), ViewTreeObserver.OnScrollChangedListener {

    // region companion
    companion object Factory {

        /**
         * The id travels in the arguments bundle under "articleId", the same key onViewCreated
         * reads back.
         */
        fun newInstance(articleId: Int): ArticleFragment {
            val fragment = ArticleFragment()
            fragment.arguments = bundleOf("articleId" to articleId)
            return fragment
        }
    }
    // endregion

    //region interfaces
    interface ArticleLinkListener : KbScreenListener {
        /**
         * Called with the article URL each time an article is shown.
         */
        fun onLinkSelected(link: String)
    }
    //endregion

    // region fields
    private var listener: ArticleLinkListener? = null
    private val viewModel: ArticleViewModel by viewModel()
    private var binding: ArticleScreenBinding? = null
    /**
     * The rating view created in initViews and added to the content container; it is cleared in
     * onDestroyView.
     */
    private var chatAreaView: ArticleRatingView? = null
    /**
     * Stays true until the first Loaded or Error state arrives; while it is set, scroll events
     * update neither the host nor the progress bar.
     */
    private var isLoading = true

    /**
     * Throws if read before onCreateView or after onDestroyView, because binding is null outside
     * that span.
     */
    private val requireBinding: ArticleScreenBinding
        get() = binding!!
    // endregion

    // region private methods
    private fun createColoredText(text: String, color: Int): SpannableString {
        // The span covers the whole string, and EXCLUSIVE_INCLUSIVE lets text appended at the end
        // take the same color.
        val spannableString = SpannableString(text)
        spannableString.setSpan(
            ForegroundColorSpan(color),
            0,
            spannableString.length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        return spannableString
    }

    private fun updateProgress(scrollProgressPercent: Float, readProgress: Float) {
        // This keeps the bar and the host's slide callback still while the placeholder is showing
        // progress.
        if (isLoading) return
        listener?.onSlide(readProgress)
        updateProgressBarWidth(scrollProgressPercent)
    }

    private fun showArticle(article: ArticleDetails) {
        requireBinding
            .also {
                // Because also is inline, this return leaves showArticle entirely, so nothing is
                // bound once the fragment has no context.
                val context = context ?: return
                // The title is set empty and the URL is handed to the host; both calls are skipped
                // when no host implements ArticleLinkListener.
                listener?.onTitleChanged("")
                listener?.onLinkSelected(article.url)
                it.atvSubtitle.text = article.subtitle
                it.atvTitle.text = article.title
                val author = viewModel.author
                // author is looked up again through the ViewModel on every read; with no author
                // the author block is hidden and the date text is left unset.
                if (author == null) {
                    it.root.findViewById<View>(ViewIds.author_info).visibility = View.GONE
                } else {
                    it.root.findViewById<View>(ViewIds.author_info).visibility = View.VISIBLE
                    // The name takes the readable text color for the message-area background, so
                    // it stands apart inside the formatted author string.
                    val messageTextColor =
                        textColorFor(
                            context.resolveColor(viewModel.options.theme.messageArea.backgroundColor)
                        )
                    it.author.text =
                        context.formatWithSpans(
                            StringIds.articleAuthor,
                            createColoredText(author.name, messageTextColor)
                        )
                    it.atvDate.text = getString(StringIds.articleDate, article.date)
                    val backgroundColor =
                        if (author.color != 0) {
                            author.color
                        } else {
                            viewModel
                                .options
                                .theme
                                .chatArea
                                .avatarTheme
                                ?.avatarPlaceholderBackgroundColor
                                ?.let(context::resolveColor)
                                ?: -12483341
                        }
                    it.atvAvatar.bindAvatar(
                        resolveImageUrl(0, url = author.avatarUrl),
                        name = author.name,
                        placeholderColor = backgroundColor
                    )
                }
                // Gives the rating view the article id before the content loads.
                chatAreaView?.checkedId = article.id
                loadContent(article.content)
            }
    }

    private fun handleState(state: ArticleState): Unit =
        when (state) {
            ArticleState.Loading -> {
                // INVISIBLE rather than GONE keeps the content container in the layout while the
                // placeholder shows progress.
                isLoading = true
                requireBinding.let {
                    it.placeholder.showProgress(true)
                    it.fragment.visibility = View.INVISIBLE
                }
            }
            is ArticleState.Loaded -> {
                // The container stays invisible here; it becomes visible only when the web view
                // calls onScriptLoaded.
                isLoading = false
                showArticle(state.article)
            }
            ArticleState.Error -> {
                // Clearing isLoading lets scroll events through, although the content container
                // stays hidden behind the error placeholder.
                isLoading = false
                requireBinding.placeholder.showError(StringIds.articleLoadError)
            }
        }

    private fun updateProgressBarWidth(percentage: Float) {
        val progressBar = requireBinding.loadingView
        val layoutParams = progressBar.layoutParams as FrameLayout.LayoutParams
        // The width is a fraction of the parent's measured width: with a parent 1080 px wide and
        // 0.25, the bar becomes 270 px.
        val parentWidth = (requireBinding.loadingView.parent as View).width
        val newWidth = (parentWidth * percentage).toInt()
        layoutParams.width = newWidth
        progressBar.layoutParams = layoutParams
    }

    private fun loadContent(content: String){
        requireBinding.webViewContent.loadArticleHtml(content)
    }
    // endregion

    //region lifecycle methods
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is preferred over the activity as host. If the chosen host does not
        // implement ArticleLinkListener, listener stays null and every call to it is skipped.
        val host = parentFragment ?: context
        if (host is ArticleLinkListener) {
            listener = host
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ArticleScreenBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with the view lifecycle stops handleState, which needs the binding, before
        // onDestroyView nulls it.
        viewModel.state.observe(viewLifecycleOwner, ::handleState)
        // getInt yields 0 when the key is missing, so null here only means the fragment has no
        // arguments at all.
        val articleId = arguments?.getInt("articleId")
        if (articleId == null) {
            requireBinding.placeholder.showError(StringIds.articleLoadError)
        } else {
            viewModel.loadArticle(articleId)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Listener removal and stopLoading must run before binding is nulled, because
        // requireBinding throws afterwards.
        requireBinding.also {
            it.webViewContent.setListener(null)
            it.webViewContent.stopLoading()
            it.fragment.viewTreeObserver.removeOnScrollChangedListener(this)
        }
        binding = null
        chatAreaView = null
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun initViews() {
        requireBinding.webViewContent.setListener(
            object : ArticleWebView.Listener {
                // The content becomes visible and the spinner stops only at this point, after the
                // article HTML has been loaded.
                override fun onScriptLoaded() {
                    requireBinding.also {
                        it.fragment.visibility = View.VISIBLE
                        it.placeholder.showProgress(false)
                    }
                }

                override fun onImageClicked(url: String) {
                    openImagePreview(url)
                }

                override fun onLinkClicked(url: String) {
                    openLink(url)
                }
            }
        )
        // The rating view is added to the content container after the web view. Ratings go to the
        // ViewModel, which rates its current articleId.
        chatAreaView =
            ArticleRatingView(
                requireContext(),
                viewModel.options.theme.chatArea
            ) { rating ->
                viewModel.rateArticle(rating)
            }.also(requireBinding.content::addView)
    }

    override fun loadData() {
        val context = requireContext()
        val theme = viewModel.options.theme
        val messageTextColor =
            textColorFor(
                context.resolveColor(theme.messageArea.backgroundColor)
            )
        // An alpha of 130 out of 255 makes the secondary text roughly half as opaque as the main
        // text color.
        val additionalTextColor =
            ColorUtils.setAlphaComponent(messageTextColor, 130)
        requireBinding.also {
            it.atvSubtitle.setTextColor(messageTextColor)
            it.author.setTextColor(additionalTextColor)
            // The title uses the dimmer secondary color, while the subtitle keeps the full text
            // color.
            it.atvTitle.setTextColor(additionalTextColor)
            it.atvDate.setTextColor(additionalTextColor)
            it.placeholder.progressColor = context.resolveColor(theme.chatArea.progressViewsColor)
            it.placeholder.placeholderColor = messageTextColor

            it.header.setBackgroundColor(context.resolveColor(theme.messageArea.outlineColor))
            it.separator.setBackgroundColor(context.resolveColor(theme.messageArea.outlineColor))

            it.webViewContent.setTheme(theme)
            it.containerHideContent.setBackgroundColor(context.resolveColor(theme.chatArea.backgroundColor))

            it.loadingView.setBackgroundColor(
                theme.toolbarArea.backgroundColor?.let { color -> context.resolveColor(color) } ?: Color.WHITE)
        }
    }
    // endregion

    //region callbacks
    override fun onPause() {
        super.onPause()
        // The listener is added in onResume and removed here, so scroll progress is tracked only
        // while the fragment is resumed.
        requireBinding.fragment.viewTreeObserver.removeOnScrollChangedListener(this)
    }

    override fun onResume() {
        super.onResume()
        requireBinding.fragment.viewTreeObserver.addOnScrollChangedListener(this)
    }
    //endregion

    override fun onScrollChanged() {
        val viewFlipper = requireBinding
        // The scroll container's first child holds the content; its bottom minus the container
        // height is how far the container can scroll.
        val contentView = viewFlipper.fragment.getChildAt(0)

        val maxScroll: Float =
            (contentView.bottom - viewFlipper.fragment.height)
                .toFloat()
        // With the content bottom at 3000 and a container height of 1000, maxScroll is 2000, so a
        // scrollY of 500 gives a progress of 0.25.
        val scrollY = viewFlipper.fragment.scrollY.toFloat()
        val scrollProgress = (scrollY / maxScroll).coerceIn(0f, 1f)

        // When the content has no children, no progress is reported at all.
        val lastVisibleView = (contentView as ViewGroup).children.lastOrNull() ?: return
        val scrollBounds = Rect()
        viewFlipper.fragment.getHitRect(scrollBounds)

        val textProgress =
            if (lastVisibleView.getLocalVisibleRect(scrollBounds)) {
                scrollBounds.bottom / lastVisibleView.height.toFloat()
            } else {
                0f
            }

        updateProgress(scrollProgress, textProgress)
    }

    fun showShareMenu() {
        val menu =
            BottomMenu.Menu.MenuBuilder()
                .apply {
                    // context may be null when the fragment is detached, which leaves the title
                    // null.
                    setTitle(context?.getString(StringIds.shareMenuTitle))
                    setMenuItems(menuItemsForShare)
                }
                .build()

        showDefaultThemedMenu(
            context,
            menu,
            viewModel.options.theme,
            object : BottomMenu.OnItemClickListener() {
                override fun onItemClick(position: Int, action: MenuItem.Action) {
                    // The URL is read when an item is tapped, so if no article has loaded the tap
                    // does nothing.
                    val url = viewModel.currentArticle?.url ?: return
                    when (action) {
                        MenuItem.Action.COPY_LINK ->
                            context?.copyToClipboard(url) {
                                // The toast is shown from the copy callback, after the link is
                                // placed on the clipboard.
                                context?.showStyledToast(textRes = StringIds.linkCopied)
                            }
                        MenuItem.Action.SHARE ->
                            context?.shareContent(message = url, type = "text/plain")
                        MenuItem.Action.OPEN_LINK -> openLink(url)
                        else -> Unit
                    }
                }
            }
        )
    }

    private fun openImagePreview(url: String) {
        val context = context ?: return
        // The author name becomes the image name; it is null when the article has no resolvable
        // author.
        val authorName = viewModel.author?.name
        HCImagePreviewerActivity.start(
            context,
            ImagePreviewModel.build {
                imageUrl = url
                autoDownloadEnabled = true
                imageName = authorName
                // The timestamp comes from the article date, parsed by the ViewModel.
                imageUpdatedAtTimestamp = viewModel.updatedAtMillis
            }
        )
    }

    fun openLink(url: String) {
        // The event carrying the URL under "HC_URL" is sent before the browser is opened.
        context.sendEvent(
            SyneVik.Event.ON_ANY_OTHER_URL,
            eventData =
                mapOf(
                    "HC_URL" to url
                )
        )
        val browserIntent = Intent(Intent.ACTION_VIEW)
        // addHttpScheme is applied before parsing, and the result is opened with a plain
        // ACTION_VIEW intent.
        browserIntent.data = Uri.parse(addHttpScheme(url))
        startActivity(browserIntent)
    }
}

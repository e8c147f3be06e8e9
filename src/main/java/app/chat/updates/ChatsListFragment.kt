/*
 * Shows the user's support chats as a paged RecyclerView list and passes taps to a host Listener,
 * which opens the chat screen. onCreateView inflates the binding, and onViewCreated builds the
 * toolbar, click handlers and adapter before asking the view model for the first page. The view
 * model's LiveData streams drive the list: page states switch the placeholder, the list and the
 * loading footer, and single-chat events add, update or remove rows. Those events also decide
 * whether to scroll to the top or flash the new-chats indicator. The binding exists only between
 * onCreateView and onDestroyView, so delayed callbacks read the nullable field.
 */
package app.chat.updates

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.AppDrawables
import app.StringIds
import base.BaseFragment
import app.binding.RoundCardListBinding
import app.chat.list.adapter.ChatsListAdapter
import app.chat.model.ChatItem
import app.chat.model.ChatParticipant
import app.synevik.extensions.addDividerDecoration
import app.synevik.extensions.animateFadeIn
import app.synevik.extensions.animateGone
import app.synevik.extensions.dpToPx
import app.synevik.extensions.getColorCompat
import app.synevik.extensions.intDpToPx
import app.synevik.extensions.isFirstCompletelyVisibleItem
import app.synevik.extensions.sendEvent
import app.synevik.extensions.textColorFor
import app.synevik.extensions.textColorOn
import com.synevik.library.core.SyneVik
import com.synevik.library.repository.models.LoadingState
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class ChatsListFragment : BaseFragment() {

    /**
     * Implemented by the host activity or the parent fragment and picked up in onAttach. Every
     * call from this class passes isFromChatsList = true.
     */
    interface Listener {
        fun openChat(
            chatId: Int? = null,
            agentIds: Set<Int>? = null,
            isClosed: Boolean = false,
            isNewMessage: Boolean = false,
            isBroadcast: Boolean = false,
            isFromChatsList: Boolean = false,
            imageUri: Uri? = null,
            text: String? = null,
            shouldAnimate: Boolean = true,
            unreadCount: Int = 0,
        )

        fun onCloseRequested()
    }

    private var _binding: RoundCardListBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so code that runs later must use
     * _binding instead.
     */
    private val binding get() = _binding!!
    private var listener: Listener? = null
    /**
     * Time in milliseconds of the last chat opened from a row, used by openChatItem to ignore
     * repeated taps.
     */
    private var lastOpenedAt: Long = 0L

    private val viewModel: ChatsListViewModel by viewModel()

    /**
     * Lazy so the listener is built once and the same instance can be attached in setupAdapter and
     * reset in renderChatsList. It asks the view model for the next page when scrolling nears the
     * end.
     */
    private val scrollListener by lazy {
        object : com.synevik.library.utils.list.EndlessScrollListener() {
            override fun onLoadMore(currentPage: Int, totalItemsCount: Int, view: RecyclerView) {
                viewModel.loadPage(currentPage)
            }
        }
    }

    /**
     * Valid only after setupAdapter has installed a ChatsListAdapter on the list; before that the
     * cast fails.
     */
    private val adapter: ChatsListAdapter
        get() = binding.chatsList.adapter as ChatsListAdapter

    override fun initViews() {
        setupToolbar()

        val binding = binding
        with(binding) {
            placeholder.showContent()

            cardView.setOnClickListener {
                openNewChat()
            }

            // Tapping the indicator scrolls to the newest chat and hides the indicator at once,
            // instead of waiting for its 3-second timeout.
            newChatsIndicator.setOnClickListener {
                scheduleScrollToTop()
                newChatsIndicator.animateGone()
            }
        }

        setupAdapter()
    }

    /**
     * Subscribes with viewLifecycleOwner, so this must run while the view exists; observers stop
     * when the view is destroyed.
     */
    override fun preInit() {
        super.preInit()

        viewModel.chatItemEvents.observe(viewLifecycleOwner) {
            applyChatUpdate(it)
        }

        viewModel.firstPageState.observe(viewLifecycleOwner) {
            renderChatsList(it)
        }

        // Later pages use their own handler, so a next-page Loading state does not clear the list
        // the way a first-page Loading state does.
        viewModel.nextPageState.observe(viewLifecycleOwner, ::onGotChatsContinues)

        viewModel.chatsUpdated.observe(viewLifecycleOwner) {
            refreshAdapter(it)
        }

        viewModel.getDraftMessages().observe(viewLifecycleOwner) {
            onDraftsChanged(it)
        }
    }

    override fun loadData() {
        val context = context ?: return
        val themeOptions = viewModel.options.theme

        val mainColor = context.getColorCompat(themeOptions.mainColor)
        val onMainColor = textColorOn(mainColor)

        // A custom main color is reused for the new-chat card; otherwise the card takes the chat
        // area's scroll-down button background.
        val cardColor = context.getColorCompat(
            if (themeOptions.usesCustomMainColor())
                themeOptions.mainColor
            else
                themeOptions.chatArea.fabDownBackgroundColor
        )

        val backgroundColor = context.getColorCompat(themeOptions.chatArea.backgroundColor)

        with(binding) {
            cardView.run {
                // A 60dp radius, for example 180px at density 3, rounds the card into a pill.
                radius = context.intDpToPx(60).toFloat()
                showCorners(true, true, true, true)
                setCardBackgroundColor(cardColor)
            }

            icon.setColorFilter(onMainColor)
            title.setTextColor(onMainColor)

            container.setBackgroundColor(backgroundColor)

            placeholder.run {
                progressColor = context.getColorCompat(themeOptions.chatArea.progressViewsColor)
                placeholderColor = textColorFor(context.getColorCompat(themeOptions.messageArea.backgroundColor))
            }
        }
    }

    // Event types: 0 - chat added, 1 - chat updated, 2 - chat removed
    @Synchronized
    private fun applyChatUpdate(event: Pair<Int, ChatItem>) {
        // Calls are synchronized on the fragment instance, so two events never change the adapter
        // at the same time.
        val type = event.first
        val chat = event.second
        when (type) {
            // An added chat also clears any empty or error placeholder and fades the list in if it
            // was hidden.
            0 -> {
                binding.placeholder.showContent()
                binding.chatsList.apply {
                    if (visibility != View.VISIBLE) animateFadeIn(220L)
                }

                adapter.addChatToTop(chat)
                // When the current user is the chat's customer, the list always scrolls to the
                // top; other new chats go through scrollOrShowNewChats.
                if (chat.customer?.userId == viewModel.myself?.userId) {
                    scheduleScrollToTop()
                } else {
                    scrollOrShowNewChats()
                }
            }

            1 -> {
                adapter.updateChat(chat)
                if (chat.customer?.userId == viewModel.myself?.userId) {
                    scheduleScrollToTop()
                }
            }

            // Removal needs no placeholder handling here, because the adapter's
            // onChatsCountChanged shows the empty state when the count reaches zero.
            2 -> {
                adapter.removeChat(chat)
            }
        }
    }

    private fun renderChatsList(state: LoadingState<List<ChatItem>>) {
        with(binding) {
            when (state) {
                is LoadingState.Loading -> {
                    // A new first-page load wipes the rows and resets the endless-scroll page
                    // count, so paging starts again from the beginning.
                    placeholder.setLoading(true)
                    adapter.clearChats()
                    scrollListener.resetState()
                }
                is LoadingState.Loaded -> {
                    // An empty first page shows the empty placeholder and leaves the list's
                    // visibility unchanged.
                    if (state.data.isEmpty()) {
                        showEmptyPlaceholder()
                    } else {
                        chatsList.visibility = View.VISIBLE
                        adapter.replaceChats(state.data)
                    }
                }
                is LoadingState.Error -> {
                    placeholder.showError(StringIds.loadError)
                }
            }
        }
    }

    /**
     * Later pages also replace all rows, which suggests each Loaded state carries the full list
     * loaded so far. The footer changes are posted so they run after the current layout pass.
     */
    private fun onGotChatsContinues(state: LoadingState<List<ChatItem>>): Boolean {
        return with(binding) {
            when (state) {
                is LoadingState.Loading -> {
                    chatsList.post {
                        adapter.isFooterVisible = true
                    }
                }
                is LoadingState.Loaded -> {
                    adapter.replaceChats(state.data)
                    chatsList.visibility = View.VISIBLE
                    chatsList.post {
                        adapter.isFooterVisible = false
                        chatsList.invalidateItemDecorations()
                    }
                }
                is LoadingState.Error -> {
                    chatsList.post {
                        adapter.isFooterVisible = false
                        chatsList.invalidateItemDecorations()
                    }
                }
            }
        }
    }

    private fun refreshAdapter(isRefresh: Boolean) {
        if (isRefresh) {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * The scroll waits 300ms, so that a row just added or updated is laid out first. It goes
     * through _binding, so nothing happens if the view is destroyed within that delay.
     */
    private fun scheduleScrollToTop() {
        with(binding) {
            chatsList.postDelayed({
                this@ChatsListFragment._binding?.chatsList?.smoothScrollToPosition(0)
            }, 300L)
        }
    }

    private fun showEmptyPlaceholder() {
        binding.placeholder.showEmpty(
            StringIds.emptyChatsTitle,
            StringIds.emptyChatsMessage,
            AppDrawables.emptyChatsIcon
        )
    }

    /**
     * Near the top the list simply scrolls to the new chat. Further down, the indicator appears
     * for 3 seconds, unless item 0 is already fully visible.
     */
    private fun scrollOrShowNewChats() = with(binding) {
        placeholder.showContent()
        val currentOffset = chatsList.computeVerticalScrollOffset()
        // For example, at density 2 the limit is 600px: an offset of 450 scrolls up, while 800
        // shows the indicator. Without a context the limit is 0, so no offset is below it and the
        // indicator path is taken.
        val extremeOffset = context?.dpToPx(300f) ?: 0
        if (currentOffset < extremeOffset) {
            scheduleScrollToTop()
        } else {
            chatsList.post {
                if (!chatsList.isFirstCompletelyVisibleItem(0)) {
                    newChatsIndicator.animateFadeIn()
                    newChatsIndicator.postDelayed({
                        newChatsIndicator.animateGone()
                    }, 3000L)
                }
            }
        }
    }

    private fun openNewChat() {
        listener?.openChat(isFromChatsList = true)
    }

    private fun openChatItem(chat: ChatItem) {
        // Taps within one second of the last opened chat are ignored, for example a double tap on
        // a row.
        if (lastOpenedAt > System.currentTimeMillis() - 1000) return

        // unreadCount is the view model's unread count minus one, for example 3 becomes 2.
        listener?.openChat(
            chatId = chat.chatId,
            agentIds = chat.communicatedAgents,
            isClosed = chat.closed,
            isBroadcast = chat.broadcast,
            isFromChatsList = true,
            unreadCount = viewModel.unreadChatsCount - 1,
        )

        lastOpenedAt = System.currentTimeMillis()
    }

    /**
     * A null value leaves the adapter unchanged, but it is still logged.
     */
    private fun onDraftsChanged(messages: com.synevik.library.repository.storage.database.entity.chat.draft.DraftMessageEntity?) {
        if (messages != null) {
            adapter.updateDraft(messages)
        }
        Log.d("onDraftMessagesChanged", "$messages")
    }

    private fun setupAdapter() {
        val context = context ?: return

        with(viewModel.options.theme) {
            val mainColor = context.getColorCompat(mainColor)
            val messageBackground = context.getColorCompat(messageArea.backgroundColor)
            val messageColor = textColorFor(messageBackground)
            // Alpha 90 of 255, about 35% opacity, gives the secondary text color.
            val secondaryMessageColor = ColorUtils.setAlphaComponent(messageColor, 90)

            val avatarPlaceholderBackgroundColor =
                chatArea.avatarTheme?.avatarPlaceholderBackgroundColor?.let {
                    context.getColorCompat(it)
                }

            // The same pair of primary and secondary text colors is passed twice, once for each of
            // two text roles in the adapter.
            val theme = ChatsListAdapter.ThemeColors(
                context.intDpToPx(60),
                mainColor,
                textColorFor(mainColor),
                messageColor,
                secondaryMessageColor,
                messageColor,
                secondaryMessageColor,
                avatarPlaceholderBackgroundColor ?: mainColor,
                context.getColorCompat(chatArea.progressViewsColor),
                messageBackground
            )

            binding.chatsList.run {
                layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)

                val adapter = ChatsListAdapter(this.context, theme, object : ChatsListAdapter.ChatListener {
                    // Loading ends once the adapter reports at least one row, and a count of zero
                    // switches to the empty placeholder.
                    override fun onChatsCountChanged(size: Int) {
                        if (size == 0) {
                            showEmptyPlaceholder()
                        } else {
                            binding.placeholder.setLoading(false)
                        }
                    }

                    override fun getCurrentUser(): ChatParticipant? {
                        return viewModel.myself
                    }

                    override fun getUser(userId: Int?): ChatParticipant? {
                        return viewModel.getAgentOrSupportTeam(userId)
                    }

                    override fun isUserOnline(userId: Int): Boolean {
                        return viewModel.isUserOnline(userId)
                    }

                    override fun onChatClick(item: ChatItem) {
                        openChatItem(item)
                    }
                })

                setAdapter(adapter)
                // The divider starts 74dp from the leading edge, and its color is the message text
                // color at alpha 20 of 255, about 8%.
                addDividerDecoration(
                    innerStart = this.context.intDpToPx(74),
                    dividerColor = ColorUtils.setAlphaComponent(messageColor, 20)
                )
                addOnScrollListener(scrollListener)
                addItemDecoration(com.synevik.library.utils.views.decorations.OffsetItemDecoration(adapter, false, true))
            }
        }
    }

    /**
     * The title is a format string filled with the support team name from the view model. Closing
     * is delegated to the listener, and no home button is shown.
     */
    private fun setupToolbar() {
        val toolbarRes = StringIds.hcSupportTeamTitle
        val toolbarText = getString(toolbarRes, viewModel.getSupportTeamName())

        binding.toolbar.run {
            applyTheme(viewModel.options.theme)
            setTitle(toolbarText)
            setCloseButtonListener {
                listener?.onCloseRequested()
            }
            setHomeButtonVisible(false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        // The first page is requested after the views and adapter exist, because the resulting
        // states use the adapter.
        viewModel.loadFirstPage()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is Listener) {
            listener = context
        }

        // Checked after the context, so a parent fragment that implements Listener takes
        // precedence over the activity.
        if (parentFragment is Listener) {
            listener = parentFragment as Listener
        }

        context.sendEvent(
            eventType = SyneVik.Event.SCREEN_OPENED,
            screenType = SyneVik.Screen.CHATS_LIST
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = RoundCardListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment holds no views after they are destroyed; delayed callbacks see
        // null and do nothing.
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
        // Sends SCREEN_CLOSED, matching the SCREEN_OPENED event sent in onAttach.
        listener = null

        context.sendEvent(
            eventType = SyneVik.Event.SCREEN_CLOSED,
            screenType = SyneVik.Screen.CHATS_LIST
        )
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, and the view model decides whether the chats actually need to be
        // reloaded.
        viewModel.reloadChatsIfNeeded()
    }

    companion object {
        private var enabledFlag = true

        /**
         * Returns enabledFlag, which is shared by all instances and starts as true.
         */
        fun isFeatureEnabled() = enabledFlag

        fun newInstance(): ChatsListFragment = ChatsListFragment()
    }
}

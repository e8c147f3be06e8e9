/*
 * Shows one chat by feeding the view model's LiveData streams into the views and passing user
 * actions back to the view model. The observers set up in preInit send message lists to the
 * adapter, history loading states to the placeholder, the pre-chat flag to a child form fragment,
 * errors to toasts, and typing users to the toolbar. initViews builds the reversed list, the
 * adapter and the input handlers, and loadData opens the chat whose id create stored in the
 * arguments. Message view holders call back through the ChatListener overrides because initViews
 * gives this fragment to the holder factory, and onDestroyView takes it back together with the
 * adapter and binding.
 */
package app.chat.screen

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import app.StringIds
import app.ViewIds
import app.binding.ChatBinding
import app.chat.message.ChatMessage
import app.chat.message.ChatMessage.MessageBadge
import app.chat.model.ChatParticipant
import app.chat.sdk.core.models.preview.ImagePreviewModel
import app.common.api.models.chat.load.ChatLoadResult
import app.config.attachments.Attachment
import app.dialog.showThemedMenu
import app.markdown.emoji.TypingIndicator
import app.synevik.extensions.copyToClipboard
import app.synevik.extensions.openUrl
import app.synevik.extensions.sendEmail
import app.synevik.extensions.sendEvent
import app.synevik.extensions.shareContent
import app.synevik.extensions.showStyledToast
import app.ui.bottommenu.BottomMenu
import app.ui.bottommenu.MenuItem
import base.BaseFragment
import chat.adapters.factory.ChatAdapter
import chat.adapters.factory.ChatListener
import chat.adapters.factory.ChatViewHolderFactory
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.repository.models.LoadingState
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.DorveNoFormCallbacks
import com.synevik.library.ui.screens.previewer_image.HCImagePreviewerActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * One chat: the messages (newest at the bottom), the input bar with send and attach, and, for a
 * new chat of an application that asks for it, the pre-chat form over the list until it is sent.
 */
internal class ChatFragment : BaseFragment(), ChatListener, DorveNoFormCallbacks.DorveNoFormListener {

    /**
     * Implemented by the parent fragment or the host context; onAttach looks it up and the
     * toolbar's close button calls it.
     */
    interface ChatFragmentListener {
        fun onChatClosed()
    }

    /**
     * Resolved through Koin, and shared by the observers, the menus (for their theme) and every
     * callback below.
     */
    private val viewModel: ChatViewModel by viewModel()
    private var _binding: ChatBinding? = null
    /**
     * checkNotNull throws IllegalStateException outside the onCreateView to onDestroyView window,
     * so code that can run after the view is gone uses _binding?. instead.
     */
    private val binding get() = checkNotNull(_binding)
    /**
     * Held only between onAttach and onDetach; while null, a close tap does nothing.
     */
    private var listener: ChatFragmentListener? = null
    /**
     * Lives as long as the fragment, which outlives its views, so its listener is set in initViews
     * and cleared again in onDestroyView.
     */
    private val factory = ChatViewHolderFactory()
    /**
     * Rebuilt for each view; the messages observer uses adapter?, so a list that arrives while it
     * is null is dropped.
     */
    private var adapter: ChatAdapter? = null

    /**
     * Registered in a field initializer because the result launcher must exist before the fragment
     * is created. A cancelled picker gives a null uri and sends nothing, and a result that arrives
     * after detach is dropped.
     */
    private val pickFile = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        val context = context ?: return@registerForActivityResult
        uri?.let { viewModel.sendFile(Attachment(context, it)) }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment wins over the host. If neither implements the interface, the
        // listener stays null.
        listener = (parentFragment as? ChatFragmentListener) ?: (context as? ChatFragmentListener)
        // Paired with the closed event that onDetach sends.
        context.sendEvent(SyneVik.Event.SCREEN_OPENED)
    }

    override fun onDetach() {
        context.sendEvent(SyneVik.Event.SCREEN_CLOSED)
        super.onDetach()
        listener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = ChatBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Drops the factory's link to this fragment, then the adapter and binding, so nothing keeps
     * the destroyed views alive.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        factory.clearListener()
        adapter = null
        _binding = null
    }

    override fun preInit() {
        // Each emission is the whole list; toMutableList passes the adapter its own copy to merge.
        viewModel.messages.observe(viewLifecycleOwner) { list ->
            adapter?.mergeMessages(list.toMutableList())
            binding.placeholder.showContent()
            // The layout manager is reversed, so position 0 is the bottom row, where the newest
            // message sits.
            binding.messagesList.scrollToPosition(0)
        }
        // Loading shows the spinner, Loaded shows the list, and Error shows the load-error text in
        // the placeholder.
        viewModel.history.observe(viewLifecycleOwner) { state ->
            when (state) {
                is LoadingState.Loading -> binding.placeholder.setLoading(true)
                is LoadingState.Loaded -> binding.placeholder.showContent()
                is LoadingState.Error -> binding.placeholder.showError(StringIds.loadError)
            }
        }
        viewModel.preChatForm.observe(viewLifecycleOwner) { show -> showPreChatForm(show) }
        // With no context, for example right after detach, the error is not shown.
        viewModel.errors.observe(viewLifecycleOwner) { message -> context?.showStyledToast(text = message) }
        // the agents' typing shows in the toolbar, in place of their names, until they stop
        val typing = TypingIndicator(requireContext(), object : TypingIndicator.Listener {
            override fun onTypingTextChanged(text: SpannableString?) {
                // Uses _binding?. because the indicator can call back after the view is destroyed.
                _binding?.toolbar?.setTypingStatus(text)
            }
        })
        viewModel.typing.observe(viewLifecycleOwner) { user -> typing.onUserTyping(user) }
    }

    override fun initViews() {
        // The same theme styles the holders, the toolbar and both bottom menus.
        val theme = viewModel.options.theme
        factory.setChatAreaTheme(theme.chatArea)
        factory.setListener(this)
        with(binding) {
            toolbar.applyTheme(theme)
            toolbar.setAgents(viewModel.agents)
            toolbar.setCloseButtonListener { listener?.onChatClosed() }
            // The third argument reverses the layout, so items fill from the bottom up.
            messagesList.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, true)
            adapter = ChatAdapter(messagesList, false, factory)
            messagesList.adapter = adapter
            // Starts out on the list; the history observer switches to the spinner or the error
            // once a state arrives.
            placeholder.showContent()
            brandingView.visibility = if (viewModel.isBrandingEnabled()) View.VISIBLE else View.GONE
            sendButton.setOnClickListener {
                // Null input is sent as an empty string. The field is cleared right after the text
                // is handed over, whatever the view model does with it.
                viewModel.sendText(messageInput.text?.toString().orEmpty())
                messageInput.setText("")
            }
            attachButton.setOnClickListener { showAttachMenu() }
        }
    }

    override fun loadData() {
        // create stores -1 when there is no id. A missing argument also reads back as -1. takeIf
        // turns -1, or any negative value, into null, so create(null) leads to open(null) and
        // create(5) leads to open(5).
        viewModel.open(arguments?.getInt(ARG_CHAT_ID, -1)?.takeIf { it >= 0 })
    }

    /**
     * Shows the form container or the input footer, never both at once.
     */
    private fun showPreChatForm(show: Boolean) {
        binding.fragmentContainer.visibility = if (show) View.VISIBLE else View.GONE
        binding.footer.visibility = if (show) View.GONE else View.VISIBLE
        val form = childFragmentManager.findFragmentByTag(PRE_CHAT_FORM_TAG)
        // The tag check prevents a second form when the flag repeats, or when the child manager
        // already restored one. commitNow makes the next lookup see the change immediately.
        if (show && form == null) {
            childFragmentManager.beginTransaction()
                .replace(ViewIds.fragment_container, DorveNoFormCallbacks.create(), PRE_CHAT_FORM_TAG)
                .commitNow()
        } else if (!show && form != null) {
            childFragmentManager.beginTransaction().remove(form).commitNow()
        }
    }

    private fun showAttachMenu() {
        val menu = BottomMenu.Menu.MenuBuilder()
            .setMenuItems(listOf(
                MenuItem.createForAction(MenuItem.Action.OPEN_IMAGE_PICKER),
                MenuItem.createForAction(MenuItem.Action.OPEN_FILE_PICKER)
            ))
            .build()
        showThemedMenu(context, menu, viewModel.options.theme, object : BottomMenu.OnItemClickListener() {
            override fun onItemClick(id: Int, action: MenuItem.Action) {
                // The image item limits the picker to image types; any other item accepts every
                // type.
                pickFile.launch(if (action == MenuItem.Action.OPEN_IMAGE_PICKER) "image/*" else "*/*")
            }
        })
    }

    /**
     * Needs both a context and a url; otherwise nothing opens.
     */
    private fun openImage(url: String?, title: String?) {
        val context = context ?: return
        url ?: return
        HCImagePreviewerActivity.start(context, ImagePreviewModel.build {
            imageUrl = url
            // Asks the previewer to fetch the image as it opens.
            autoDownloadEnabled = true
            imageName = title
        })
    }

    // The pre-chat form

    override fun onUserSubmitted(user: HCUser, departmentToken: String?) = viewModel.submitUser(user, departmentToken)

    override fun onDepartmentSubmitted(departmentToken: String?) = viewModel.submitDepartment(departmentToken)

    override fun openUrl(url: String) {
        context?.openUrl(url)
    }

    // What the message holders ask for

    /** A link's preview, read from its page. */
    override fun loadPreview(url: String?, callback: (ChatLoadResult) -> Unit) {
        // With a null url the callback is never called.
        url?.let { viewModel.loadPreview(it, callback) }
    }

    override fun reloadMessages() = viewModel.reload()

    override fun getCurrentUser(): ChatParticipant? = viewModel.myself

    /**
     * Both lookups go through getAgent; for the operator the id is null.
     */
    override fun getOperator(): ChatParticipant? = viewModel.getAgent(null)

    override fun getUserById(userId: Int?): ChatParticipant? = viewModel.getAgent(userId)

    /** A quick answer a message offers: sent as the customer's text. */
    override fun sendMessage(chatId: String?, text: String?, message: String?, operatorID: String?, id: String?,
                             messageType: MessageBadge.BadgeType?, parentId: Int?) {
        // Only the text is used; a null text sends nothing.
        text?.let { viewModel.sendText(it) }
    }

    /** A long press on a message (under its author's name): the SDK's default menu for its type. */
    override fun showMessageMenu(authorName: String?, message: ChatMessage) {
        // The message's source decides which default items the menu offers, and its text is the
        // summary.
        val menu = BottomMenu.Menu.MenuBuilder().setType(message.source).setSummary(message.text).build()
        showThemedMenu(context, menu, viewModel.options.theme, object : BottomMenu.OnItemClickListener() {
            override fun onItemClick(id: Int, action: MenuItem.Action) {
                when (action) {
                    MenuItem.Action.COPY -> context?.copyToClipboard(message.text.orEmpty())
                    // An attached file is shared with its uri and type. Otherwise the text is
                    // shared, or the preview url when there is no text, as text/plain.
                    MenuItem.Action.SHARE -> message.attachedFile.let { file ->
                        context?.shareContent(file?.uri, message.text ?: message.previewUrl, file?.mimeType ?: "text/plain")
                    }
                    MenuItem.Action.OPEN_PREVIEW_IMAGE -> openImage(message.previewUrl, authorName)
                    // Opened from the preview url first, and from the attachment when there is
                    // none.
                    MenuItem.Action.DOWNLOAD_FILE -> openFile(message.previewUrl, message.attachedFile, message.file?.name)
                    // Treats the message text itself as the address.
                    MenuItem.Action.OPEN_LINK -> openLink(message.text, message.badge?.type, message.badge?.broadcastId)
                    MenuItem.Action.COPY_LINK -> context?.copyToClipboard(message.text.orEmpty())
                    else -> {}
                }
            }
        })
    }

    /** An image in a message: opened in the previewer under its author's name. */
    override fun openImagePreview(authorName: String?, imageUrl: String?, message: ChatMessage) = openImage(imageUrl, authorName)

    /** A link in a message. */
    override fun openLink(url: String?, badgeType: MessageBadge.BadgeType?, broadcastId: Int?) {
        url?.let { context?.openUrl(it) }
    }

    /** An e-mail address in a message. */
    override fun sendEmail(email: String?, badgeType: MessageBadge.BadgeType?, broadcastId: Int?) {
        context?.sendEmail(email)
    }

    /** A pending file message: its upload is cancelled. */
    override fun cancelMessage(itemID: String?, itemMessage: MessageBadge.BadgeType?, messageID: Int?) = viewModel.cancelUpload(itemID)

    /** A file message: opened from its address. */
    override fun openFile(url: String?, attachment: Attachment?, fileName: String?) {
        // The url wins over the attachment's uri; if both are null, nothing starts.
        val uri = url?.let(Uri::parse) ?: attachment?.uri ?: return
        // The read grant lets the viewer open a content uri that this app owns.
        startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }

    /** A phone number in a message. */
    override fun dialNumber(phoneNumber: String?, badgeType: MessageBadge.BadgeType?, broadcastId: Int?) {
        // ACTION_DIAL only fills in the dialer; it does not place the call.
        phoneNumber?.let { startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$it"))) }
    }

    override fun scrollToMessage(message: ChatMessage) {
        // Matches on messageId. With no adapter, or no match, the index is -1 and the list does
        // not move.
        val index = adapter?.getMessages()?.indexOfFirst { it.messageId == message.messageId } ?: -1
        // The index in the adapter's list is used directly as the scroll position.
        if (index >= 0) binding.messagesList.smoothScrollToPosition(index)
    }

    companion object {
        private const val ARG_CHAT_ID = "chat_id"
        /**
         * The child form is found again by this tag in showPreChatForm.
         */
        private const val PRE_CHAT_FORM_TAG = "HcPreChatForm"

        /**
         * Reports the screen as enabled in every case.
         */
        fun isEnabled() = true

        /**
         * A Bundle cannot hold a null int, so a null id is stored as -1, which loadData turns back
         * into null.
         */
        fun create(chatId: Int?) = ChatFragment().apply {
            arguments = bundleOf(ARG_CHAT_ID to (chatId ?: -1))
        }
    }
}

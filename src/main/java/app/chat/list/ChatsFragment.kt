/*
 * Hosts the chats list as a child fragment inside a container layout and passes chat-opening and
 * close requests up to a listener. The listener is picked in onAttach, the view binding exists
 * from onCreateView until onDestroyView, and initViews adds the list fragment only when the child
 * fragment manager does not already hold one under its tag.
 */
package app.chat.list

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.FragmentAnimations
import app.ViewIds
import base.BaseFragment
import app.binding.FragmentContainerBinding
import app.chat.screen.ChatFragment
import app.chat.updates.ChatsListFragment
import app.synevik.extensions.addFragmentWithAnimation
import app.synevik.extensions.findFragmentByTag

internal class ChatsFragment : BaseFragment(), ChatsListFragment.Listener, ChatFragment.ChatFragmentListener {

    interface Listener : ChatsListFragment.Listener

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * IllegalStateException from checkNotNull.
     */
    private val binding get() = checkNotNull(_binding)
    private var listener: Listener? = null
    private var _binding: FragmentContainerBinding? = null

    override fun loadData() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The activity is taken first, so a parent fragment that also implements Listener replaces
        // it and wins.
        if (context is Listener) {
            listener = context
        }
        (parentFragment as? Listener)?.let {
            listener = it
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentContainerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the fragment does not keep the destroyed view hierarchy alive while it sits
        // in the back stack.
        _binding = null
    }

    override fun initViews() {
        ensureChatsList()
    }

    override fun openChat(
        chatId: Int?,
        agentIds: Set<Int>?,
        isClosed: Boolean,
        isNewMessage: Boolean,
        isBroadcast: Boolean,
        isFromChatsList: Boolean,
        imageUri: Uri?,
        text: String?,
        shouldAnimate: Boolean,
        unreadCount: Int,
    ) {
        // Nothing is forwarded while no activity or parent fragment implements Listener.
        listener?.openChat(
            chatId = chatId,
            agentIds = agentIds,
            isClosed = isClosed,
            isNewMessage = isNewMessage,
            isBroadcast = isBroadcast,
            isFromChatsList = isFromChatsList,
            imageUri = imageUri,
            text = text,
        )
    }

    override fun onCloseRequested() {
        listener?.onCloseRequested()
    }

    override fun onChatClosed() {
        // Closing is routed through the activity's back handling. Nothing happens if
        // the fragment has no activity.
        activity?.onBackPressed()
    }

    private fun ensureChatsList() {
        // A list fragment restored by the child fragment manager after recreation still carries
        // this tag, so no second copy is stacked on top.
        if (childFragmentManager.findFragmentByTag(CHATS_LIST_FRAGMENT_TAG) == null) {
            // Show chat list
            showChatsList()
        }
    }

    private fun showChatsList() {
        childFragmentManager.addFragmentWithAnimation(
            ViewIds.fragmentContainer,
            ChatsListFragment.newInstance(),
            CHATS_LIST_FRAGMENT_TAG,
            FragmentAnimations.enter,
            FragmentAnimations.exit
        )
    }

    companion object {
        /**
         * The same tag is used for the lookup in ensureChatsList and for the add in showChatsList,
         * so the two must stay equal.
         */
        private const val CHATS_LIST_FRAGMENT_TAG = "HCChatsListFragment"

        fun create() = ChatsFragment()
    }
}

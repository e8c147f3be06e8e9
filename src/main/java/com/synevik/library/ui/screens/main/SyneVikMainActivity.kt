/*
 * Puts the chats list in the container and adds a chat fragment on top of it when a chat is
 * opened. The chat fragment's callbacks close either the chat or the whole activity.
 */
package com.synevik.library.ui.screens.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.FragmentAnimations
import app.ViewIds
import app.binding.FragmentContainerBinding
import app.chat.list.ChatsFragment
import app.chat.screen.ChatFragment
import app.synevik.extensions.addFragment

/**
 * The SDK's main screen: the host of its chats list and of the chat (with its pre-chat form) that
 * the list or a chat notification (its "id" extra) opens; the chat replaces the list on the back stack.
 */
internal class SyneVikMainActivity : AppCompatActivity(), ChatsFragment.Listener, ChatFragment.ChatFragmentListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FragmentContainerBinding.inflate(layoutInflater, null, false).root)
        // Runs only on a fresh start. After recreation the fragment manager restores the fragments
        // itself, and the same intent would otherwise open the notified chat a second time.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(ViewIds.fragmentContainer, ChatsFragment.create(), CHATS_TAG)
                .commit()
            // Runs after the list's transaction, so the chat is added on top of the list.
            openNotifiedChat(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        openNotifiedChat(intent)
    }

    private fun openNotifiedChat(intent: Intent) {
        // Only chatId is passed; the other parameters take the defaults of the listener interface
        // that declares openChat. An intent with id 42 opens chat 42.
        if (intent.hasExtra("id")) openChat(chatId = intent.getIntExtra("id", -1))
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
        // Of all the parameters, only chatId reaches the fragment.
        supportFragmentManager.addFragment(
            ViewIds.fragmentContainer,
            ChatFragment.create(chatId),
            CHAT_TAG,
            FragmentAnimations.enter,
            FragmentAnimations.exit
        )
    }

    override fun onCloseRequested() = finish()

    override fun onChatClosed() {
        // If a chat is on the back stack, it is popped and the list returns; if none is, the
        // activity ends.
        if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStack() else finish()
    }

    companion object {
        private const val CHATS_TAG = "HcChatsFragment"
        private const val CHAT_TAG = "HcChatFragment"

        @JvmStatic
        fun createIntent(context: Context): Intent = Intent(context, SyneVikMainActivity::class.java)
    }
}

/*
 * A view model for the main screen, built on BaseViewModel with the shared context and repository;
 * it keeps a messages sender, and ScreenMode has the single value CHAT_ONLY.
 */
package com.synevik.library.ui.screens.main

import android.content.Context
import base.BaseViewModel
import com.synevik.library.repository.Repository
import com.synevik.library.repository.messages.MessagesSender

/**
 * View model of the SDK's main screen: which of its screens it shows.
 */
internal class MainViewModel(
    context: Context,
    repository: Repository,
    private val messagesSender: MessagesSender
) : BaseViewModel(context, repository) {

    enum class ScreenMode {
        CHAT_ONLY
    }
}

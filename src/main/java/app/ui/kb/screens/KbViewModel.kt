package app.ui.kb.screens

import android.content.Context
import base.BaseViewModel
import com.synevik.library.repository.Repository

/**
 * View model of the knowledge-base screens, adding nothing to BaseViewModel.
 */
internal class KbViewModel(
    context: Context,
    repository: Repository
) : BaseViewModel(context, repository)

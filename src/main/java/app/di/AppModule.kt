/*
 * Registers the app's view models with a Koin module so screens can obtain them with their
 * dependencies already resolved. AppModule is itself a function of Module, so Koin can run it as a
 * module declaration block, and it delegates straight to defineDependencies. Each registration
 * gives Koin a lambda that builds the view model on request.
 */
package app.di

import com.synevik.library.core.SyneVikViewModel
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.DorveNoViewModel
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.adapters.handler.DorveNoHelper
import com.synevik.library.ui.screens.main.MainViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import app.ui.kb.screens.KbViewModel
import com.synevik.library.ui.screens.knowledge_base.categories.list.HcKbCategoriesViewModel
import synevik.kb.categories.details.CategoryDetailsViewModel

/**
 * As a Function1<Module, Unit>, this object can be passed wherever Koin expects a Module.() ->
 * Unit declaration block.
 */
object AppModule : Function1<Module, Unit> {
    override fun invoke(p1: Module) {
        return defineDependencies(p1)
    }

    // Each view model is registered as a factory in the root scope; constructor dependencies come from the module.
    fun defineDependencies(module: Module) {
        // Each get() is resolved by the constructor parameter's type when the view model is
        // requested; a type with no definition fails then, not here.
        module.viewModel { SyneVikViewModel(androidApplication(), get(), get()) }

        module.viewModel { MainViewModel(androidApplication(), get(), get()) }

        // The chat screens: chats list, chat, pre-chat form
        module.viewModel(definition = ChatsListViewModelDefinition)
        module.viewModel(definition = ChatsViewModelDefinition)
        module.viewModel(definition = ChatViewModelDefinition)
        // DorveNoHelper is built inside the lambda, so each view model gets its own helper rather
        // than one shared through Koin.
        module.viewModel { DorveNoViewModel(androidApplication(), get(), DorveNoHelper(get())) }
        // knowledge base screens
        module.viewModel(definition = ArticleViewModelDefinition)
        module.viewModel { KbViewModel(androidApplication(), get()) }
        module.viewModel { HcKbCategoriesViewModel(androidApplication(), get()) }
        module.viewModel { CategoryDetailsViewModel(androidApplication(), get()) }
    }
}

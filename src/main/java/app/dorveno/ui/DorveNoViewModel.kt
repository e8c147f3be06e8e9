/*
 * Reads the DorveNo field data from the repository's options once, when the view model is created.
 */
package app.dorveno.ui

import android.content.Context
import base.BaseViewModel
import com.synevik.library.repository.Repository

class DorveNoViewModel(context: Context, repository: Repository) : BaseViewModel(context, repository) {

    private val dorveNoFields = repository.options.dorveNoData


}

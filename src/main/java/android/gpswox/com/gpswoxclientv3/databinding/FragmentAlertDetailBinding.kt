/*
 * Connects the alert detail layout and AlertDetailViewModel in both directions. Observed LiveData
 * sets texts, a hint and visibilities, and typing in the four text fields writes each field's text
 * into a MutableLiveData of the view model. Both properties must be set, in either order. Each
 * setter reruns the wiring, which does nothing until the other one is present. Views are looked up
 * by id in root on every update, so root must hold every id used here.
 */
package android.gpswox.com.gpswoxclientv3.databinding

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.alertdetail.AlertDetailViewModel
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.material.textfield.TextInputLayout

/**
 * The binding of res/layout/fragment_alert_detail.xml. Once both the view model and the lifecycle
 * owner are set, it shows the view model's LiveData in the views and writes the edits of the text
 * fields back.
 */
class FragmentAlertDetailBinding private constructor(val root: View) {
    var viewmodel: AlertDetailViewModel? = null
        set(value) {
            field = value
            // Wires at once if the lifecycle owner is already set; otherwise bindViews returns
            // early.
            bindViews()
        }

    var lifecycleOwner: LifecycleOwner? = null
        set(value) {
            field = value
            bindViews()
        }

    private fun bindViews() {
        // Returns early unless both are set, so the first of the two setter calls observes
        // nothing.
        val vm = viewmodel ?: return
        val owner = lifecycleOwner ?: return
        fun <T> show(data: LiveData<T>, id: Int, set: View.(T) -> Unit) =
            data.observe(owner) { root.findViewById<View>(id).set(it) }
        fun visible(data: LiveData<Boolean>, id: Int) =
            show(data, id) { visibility = if (it == true) View.VISIBLE else View.GONE }
        fun edits(id: Int, into: MutableLiveData<String>) =
            root.findViewById<EditText>(id).doAfterTextChanged { into.value = it.toString() }

        // The cast fails with ClassCastException if the view under the id is not a TextView.
        show(vm.numberOfSelectedDevices, R.id.tvDevicesCount) { (this as TextView).text = it }
        show(vm.typeTitle, R.id.tvTypeTitle) { (this as TextView).text = it }
        // tilTypeValue gets its hint here and its visibility below.
        show(vm.typeHint, R.id.tilTypeValue) { (this as TextInputLayout).hint = it }
        show(vm.numberOfSelectedGeofences, R.id.tvGeofencesCount) { (this as TextView).text = it }
        visible(vm.displayTypeEditTextLayout, R.id.tilTypeValue)
        visible(vm.displayTypeListCard, R.id.cvTypeList)
        visible(vm.displayGoefenceList, R.id.cvGeofenceTypes)
        visible(vm.displayNotificationList, R.id.llNotifications)
        visible(vm.dataLoading, R.id.pbLoading)
        edits(R.id.etName, vm.name)
        edits(R.id.etTypeValue, vm.typeValueString)
        edits(R.id.etEmail, vm.emailNotificationField)
        edits(R.id.etSms, vm.smsNotificationField)
    }

    companion object {
        /**
         * Wraps an already inflated view; nothing is observed until both viewmodel and
         * lifecycleOwner are set.
         */
        @JvmStatic
        fun bind(view: View) = FragmentAlertDetailBinding(view)
    }
}

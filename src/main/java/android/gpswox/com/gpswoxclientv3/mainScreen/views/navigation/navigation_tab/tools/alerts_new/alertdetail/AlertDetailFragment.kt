/*
 * Edits one alert. The layout is bound to an AlertDetailViewModel scoped to this fragment, and the
 * view model is started once the view exists. From then on, LiveData the fragment observes feeds
 * back error Snackbars, success Toasts, checkbox states and the exit signal. Card clicks open
 * MaterialDialog pickers that hand the chosen indices to the view model, and checkbox changes are
 * forwarded as booleans. Observers and listeners are attached in onViewCreated because they look
 * views up through requireView(), which throws before the view exists.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.alertdetail

import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.databinding.FragmentAlertDetailBinding
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.navigation.fragment.navArgs
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsMultiChoice
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import dagger.hilt.android.AndroidEntryPoint

/**
 * Main UI for the add alert screen. Users can edit details
 */
@AndroidEntryPoint(Fragment::class)
class AlertDetailFragment : Hilt_AlertDetailFragment() {
    /**
     * Assigned in onCreateView; closeWindow reads its root, so touching it before the view is
     * created throws UninitializedPropertyAccessException.
     */
    private lateinit var viewDataBinding: FragmentAlertDetailBinding
    private val args : AlertDetailFragmentArgs by navArgs()

    /**
     * Scoped to this fragment, so the picked devices, types and geofences survive configuration
     * changes while the fragment lives.
     */
    private val viewModel: AlertDetailViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned root itself;
        // container only supplies layout params.
        viewDataBinding = FragmentAlertDetailBinding.bind(
            inflater.inflate(
                R.layout.fragment_alert_detail,
                container,
                false
            )
        )
        viewDataBinding.viewmodel = viewModel


        // Uses the view's lifecycle so LiveData bindings in the layout stop when the view is
        // destroyed, even if the fragment stays on the back stack.
        viewDataBinding.lifecycleOwner = viewLifecycleOwner

        return viewDataBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs each time a view is created, including when the fragment comes back from the back
        // stack.
        viewModel.start()
        subscribeObservers()
        setButtonClicks()

    }

    private fun showToast(respond: String?) = Toast.makeText(context, respond, Toast.LENGTH_LONG).show()

    private fun subscribeObservers() {
        // Each error stream shows a long Snackbar on this fragment's root view.
        viewModel.errorMessage.observe(viewLifecycleOwner, Observer{
            Snackbar.make(requireView(), it, Snackbar.LENGTH_LONG).show()
        })

        viewModel.errorMessageAsString.observe(viewLifecycleOwner, Observer {
            Snackbar.make(requireView(), it, Snackbar.LENGTH_LONG).show()
        })

        // Only a true value leaves the screen; false emissions are ignored.
        viewModel.exit.observe(viewLifecycleOwner, Observer {
            if (it){
                closeWindow()
            }
        })

        // Setting isChecked here fires the checkbox listener from setButtonClicks when the state
        // actually changes, so zonePressed(1, it) reaches the view model again with the same
        // value.
        viewModel.zoneIn.observe(viewLifecycleOwner, Observer {
            (requireView().findViewById(R.id.cbZoneIn) as CheckBox).isChecked = it
        })

        viewModel.zoneOut.observe(viewLifecycleOwner, Observer {
            (requireView().findViewById(R.id.cbZoneOut) as CheckBox).isChecked = it
        })

        // The value is a string resource id, resolved with getString before it is shown.
        viewModel.successfulMessage.observe(viewLifecycleOwner, Observer {
            showToast(getString(it))
        })
    }

    /**
     * Views are looked up by id and cast. A layout whose widget type differs from the cast throws
     * ClassCastException when this runs.
     */
    private fun setButtonClicks() {


        (requireView().findViewById(R.id.cvBtnDevices) as CardView).setOnClickListener {
            openDeviceList()
        }
        (requireView().findViewById(R.id.cvBtnTypes) as CardView).setOnClickListener {
            openTypeList()
        }
        (requireView().findViewById(R.id.cvTypeList) as CardView).setOnClickListener {
            openTypeValueList()
        }
        (requireView().findViewById(R.id.fabSave) as FloatingActionButton).setOnClickListener {
            // Opens a confirmation dialog first; nothing is saved until its positive button is
            // pressed.
            saveAlert()
        }
        (requireView().findViewById(R.id.fabClose) as FloatingActionButton).setOnClickListener {
            // Navigates away without calling any save method on the view model.
            closeWindow()
        }

        // 1 = zone in, 2 = zone out
        (requireView().findViewById(R.id.cbZoneIn) as CheckBox).setOnCheckedChangeListener{ _, isChecked ->
            viewModel.zonePressed(1, isChecked)
        }

        (requireView().findViewById(R.id.cbZoneOut) as CheckBox).setOnCheckedChangeListener { _, isChecked ->
            viewModel.zonePressed(2, isChecked)
        }

        (requireView().findViewById(R.id.cvGeofenceTypes) as CardView).setOnClickListener {
            openGeofenceList()
        }


        (requireView().findViewById(R.id.cbNotifications) as CheckBox).setOnCheckedChangeListener { _, isChecked ->
            viewModel.notificationPressed(isChecked)
        }
        (requireView().findViewById(R.id.chbSound) as CheckBox).setOnCheckedChangeListener { _, isChecked ->
            viewModel.notificationSoundPressed(isChecked)
        }
        (requireView().findViewById(R.id.chbAutoHide) as CheckBox).setOnCheckedChangeListener { _, isChecked ->
            viewModel.notificationAutoHidePressed(isChecked)
        }
        (requireView().findViewById(R.id.chbPush) as CheckBox).setOnCheckedChangeListener { _, isChecked ->
            viewModel.notificationPushPressed(isChecked)
        }
        (requireView().findViewById(R.id.chbEmail) as CheckBox).setOnCheckedChangeListener { _, isChecked ->
            viewModel.notificationEmailPressed(isChecked)
        }
        (requireView().findViewById(R.id.chSms) as CheckBox).setOnCheckedChangeListener { _, isChecked ->
            viewModel.notificationSmsPressed(isChecked)
        }


    }

    /**
     * Follows the nav action from this destination to the alert list. findNavController needs the
     * binding root to sit inside a NavHost.
     */
    private fun closeWindow() {
        val action =
            AlertDetailFragmentDirections.actionAlertDetailFragmentToAlertListFragment()
        Navigation.findNavController(viewDataBinding.root).navigate(action)

    }

    private fun openTypeValueList() {
        // With waitForPositiveButton true, the indices arrive only when Select is pressed. With
        // allowEmptySelection false, Select stays disabled while nothing is checked. For example,
        // numberListOfSelectedAttributes of [0, 2] opens with rows 0 and 2 checked.
        MaterialDialog(requireContext()).show {
            listItemsMultiChoice(items = viewModel.attributeList,
                initialSelection = viewModel.numberListOfSelectedAttributes.toIntArray(),
                waitForPositiveButton = true,
                allowEmptySelection = false,
            ) { _, indices, _ ->
                viewModel.saveSelectedTypeAttributes(indices)
            }
            positiveButton(R.string.text_select)
            // The empty lambda adds no action, so the button only dismisses the dialog.
            negativeButton(R.string.close) { }
        }
    }

    private fun saveAlert() {
        MaterialDialog(requireContext()).show {
            message(R.string.text_save_alert) { }
            positiveButton(R.string.save){
                // saveAlert on the view model runs only from the positive button; Close leaves the
                // alert unsaved.
                viewModel.saveAlert()
            }
            negativeButton(R.string.close) { }
        }
    }

    private fun openDeviceList()
    {
        MaterialDialog(requireContext()).show {
            // Follows the same pattern as the attribute picker: the current device indices are
            // preselected, and at least one device is required before Select applies the choice.
            listItemsMultiChoice(items = viewModel.titleListOfDevice,
                initialSelection = viewModel.numberListOfSelectedDevices.toIntArray(),
                waitForPositiveButton = true,
                allowEmptySelection = false,
            ) { _, indices, _ ->
                viewModel.saveSelectedDevices(indices)
            }
            positiveButton(R.string.text_select)
            negativeButton(R.string.close) { }
        }
    }

    private fun openTypeList(){
        MaterialDialog(requireContext()).show {
            // No initialSelection is passed, so the list opens with no type preselected, whatever
            // type is current. The chosen row index goes to newTypeSelected.
            listItemsSingleChoice(items = viewModel.typeTitleList) { _, index, _ ->
                viewModel.newTypeSelected(index)
                // invoked when "Select" positive button is clicked
            }
            positiveButton(R.string.text_select)
            negativeButton(R.string.close) { }
        }
    }

    private fun openGeofenceList() {
        MaterialDialog(requireContext()).show {
            // The current geofence indices are preselected, and Select stays disabled until at
            // least one geofence is checked.
            listItemsMultiChoice(items = viewModel.geofenceList,
                initialSelection = viewModel.selectedGeofenceNumberList.toIntArray(),
                waitForPositiveButton = true,
                allowEmptySelection = false,
            ) { _, indices, _ ->
                viewModel.saveSelectedGeofences(indices)
                // invoked when "Select" positive button is clicked
            }
            positiveButton(R.string.text_select)

            negativeButton(R.string.close) { }
        }
    }

}

/*
 * Backs the screen for creating a new alert. start() fetches the add-alert data, and prepareFields
 * turns its devices, types and geofences into items numbered by list position. The selection
 * dialogs report positions back, and the saveSelected* methods map them to server ids. The type,
 * zone and notification handlers set LiveData flags that switch layouts, and store choices that
 * saveAlert later reads to validate and post a JSON body. start() must finish before any geofence
 * or lazy title list is touched, because alertZoneItem is lateinit and the lazy lists freeze on
 * first read.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.alertdetail

import android.content.Context
import android.gpswox.com.gpswoxclientv3.R
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.alertdetail.model.AutoHide
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.alertdetail.model.DeviceItem
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.alertdetail.model.addAlertData.AddAlertDataNetworkResponse
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.alertdetail.model.addAlertData.AlertZoneItem
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.alertdetail.model.addAlertData.AttributeItem
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.alertdetail.model.addAlertData.Email
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.alertdetail.model.addAlertData.GeofenceItem
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.alertdetail.model.addAlertData.NotificationItem
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.alertdetail.model.addAlertData.Push
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.alertdetail.model.addAlertData.Sms
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.alertdetail.model.addAlertData.SoundItem
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.alertdetail.model.editAlertData.type.TypeItem
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.data.ResultWrapper
import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.data.source.AlertsRepository
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * All form state lives in this instance. The lists are filled once by prepareFields and afterwards
 * indexed by the positions that the dialogs return.
 */
@HiltViewModel
class AlertDetailViewModel @Inject constructor(
    private val savedStateHandle: SavedStateHandle,
    private val alertsRepository: AlertsRepository,
    @ApplicationContext private val context: Context
) : ViewModel() {

    //current data for the new alert
    val name = MutableLiveData<String>()
    val scheduled = MutableLiveData<Boolean>()
    val command = MutableLiveData<Boolean>()


    /**
     * Starts false in init and becomes true only after a successful save, which tells the screen
     * to close.
     */
    private val _exit = MutableLiveData<Boolean>()
    val exit: LiveData<Boolean> = _exit

    /**
     * Lets start() ignore a second call while a load is running. Both network branches reset it to
     * false once they finish.
     */
    private val _dataLoading = MutableLiveData<Boolean>()
    val dataLoading: LiveData<Boolean> = _dataLoading

    /**
     * Carries error text from the repository as it arrives.
     */
    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String> = _errorMessage

    /**
     * Carries a string resource id for the local validation failures in saveAlert, not text.
     */
    private val _errorMessageAsString = MutableLiveData<Int>()
    val errorMessageAsString: LiveData<Int> = _errorMessageAsString

    /**
     * Resource id posted after the server accepts the alert.
     */
    private val _successfulMessage = MutableLiveData<Int>()
    val successfulMessage: LiveData<Int> = _successfulMessage

    private val deviceList = mutableListOf<DeviceItem>()
    /**
     * The lazy value is fixed at first access, so it must be read only after start() has filled
     * deviceList, or it stays empty for this instance.
     */
    val titleListOfDevice: List<String> by lazy {
        deviceList.map {
            it.title
        }
    }

    /**
     * idList holds the device ids sent in saveAlert; numberList keeps the dialog positions they
     * came from.
     */
    var idListOfSelectedDevices = mutableListOf<Int>()
    var numberListOfSelectedDevices = arrayListOf<Int>()
    private val _numberOfSelectedDevices = MutableLiveData<String>()
    val numberOfSelectedDevices: LiveData<String> = _numberOfSelectedDevices

    val typeList = mutableListOf<TypeItem>()
    /**
     * Same lazy rule as titleListOfDevice: read only after the types have loaded.
     */
    val typeTitleList: List<String> by lazy {
        typeList.map {
            it.title
        }
    }
    /**
     * Stays uninitialised until newTypeSelected runs; saveAlert uses isInitialized to detect that
     * no type was chosen.
     */
    lateinit var selectedType: TypeItem
    val displayTypeEditTextLayout = MutableLiveData<Boolean>()
    val displayTypeListLayout = MutableLiveData<Boolean>()
    val typeTitle = MutableLiveData<String>()
    val typeHint = MutableLiveData<String>()
    val typeValueString = MutableLiveData<String>()


    /**
     * Shown for "multiselect" types, while displayTypeEditTextLayout is shown for "integer" ones;
     * newTypeSelected never turns both on.
     */
    private val _displayTypeListCard = MutableLiveData<Boolean>()
    val displayTypeListCard: LiveData<Boolean> = _displayTypeListCard

    private val typeAttributes = mutableListOf<AttributeItem>()
    /**
     * A getter rather than lazy, so each read reflects the option list that newTypeSelected most
     * recently rebuilt.
     */
    val attributeList: List<String>
        get() = typeAttributes.map {
            it.title
        }
    var idListOfSelectedAttributes = mutableListOf<Int>()
    var numberListOfSelectedAttributes = arrayListOf<Int>()
    private val _numberOfSelectedAttributes = MutableLiveData<String>()
    val numberOfSelectedAttributes: LiveData<String> = _numberOfSelectedAttributes

    val displayGoefenceList = MutableLiveData<Boolean>()
    /**
     * zoneIn and zoneOut behave like a radio pair: checking one sets the other false.
     */
    private val _zoneIn = MutableLiveData<Boolean>()
    val zoneIn: LiveData<Boolean> = _zoneIn

    private val _zoneOut = MutableLiveData<Boolean>()
    val zoneOut: LiveData<Boolean> = _zoneOut

    /**
     * Created by prepareFields; reading it before start() succeeds throws
     * UninitializedPropertyAccessException. Its zone holds 1 (in), 2 (out) or null.
     */
    lateinit var alertZoneItem: AlertZoneItem
    /**
     * Builds a fresh list on every read; a null geofenceList yields an empty list.
     */
    val geofenceList: List<String>
        get() {
            val geofenceItemList = mutableListOf<String>()
            alertZoneItem.geofenceList?.forEach {
                geofenceItemList.add(it.title)
            }
            return geofenceItemList
        }

    var selectedGeofenceNumberList = arrayListOf<Int>()
    var selectedGeofenceIdList = mutableListOf<Int>()
    private val _numberOfSelectedGeofences = MutableLiveData<String>()
    val numberOfSelectedGeofences: LiveData<String> = _numberOfSelectedGeofences

    private val _displayNotificationList = MutableLiveData<Boolean>()
    val displayNotificationList: LiveData<Boolean> = _displayNotificationList

    private var notifications: NotificationItem? = null
    /**
     * Defaults are sound, auto-hide and push on, and email and sms off. These flags are read only
     * when saveAlert builds the payload.
     */
    private var sound = true
    private var autoHide = true
    private var push = true
    private var email = false
    val emailNotificationField = MutableLiveData<String>()
    private var sms = false
    val smsNotificationField = MutableLiveData<String>()

    /**
     * The device count starts at "0" and the geofence count at "".
     */
    init {
        _numberOfSelectedDevices.value = "0"
        _numberOfSelectedGeofences.value = ""

        displayTypeEditTextLayout.value = false
        _exit.value = false
    }

    /**
     * A second successful load appends another copy of every device and type, since prepareFields
     * never clears those lists.
     */
    fun start(){
        if (_dataLoading.value == true) {
            return
        }
        _dataLoading.value = true
        viewModelScope.launch{
            // Runs on viewModelScope, so the LiveData writes happen on the main thread and the
            // call is cancelled if the ViewModel is cleared.
            when (val result = alertsRepository.getAddAlertData()) {
                is ResultWrapper.Success -> {
                    prepareFields(result.value)
                    _dataLoading.value = false
                }
                is ResultWrapper.Error -> {
                    _errorMessage.value = result.errorMessage
                    _dataLoading.value = false
                }
                is ResultWrapper.Loading -> {
                    _dataLoading.value = true
                }
            }
        }
    }


    /**
     * Each item's number is its position in response order, which is the index the dialogs report.
     * For example, devices [id 17, id 42] get numbers 0 and 1, so checking position 1 selects id
     * 42.
     */
    private fun prepareFields(data: AddAlertDataNetworkResponse) {

        var deviceIndex = 0
        data.devices.forEach {
            deviceList.add(
                DeviceItem(
                    number = deviceIndex,
                    deviceId = it.id,
                    title = it.title
                )
            )
            deviceIndex++
        }

        var typeIndex = 0
        data.types.forEach {
            typeList.add(
                TypeItem(
                    number = typeIndex,
                    type = it.type,
                    title = it.title,
                    attributes = it.attributes
                )
            )
            typeIndex++
        }

        val geofenceList = mutableListOf<GeofenceItem>()
        var geofenceIndex = 0
        data.geofences.forEach {
            geofenceList.add(
                GeofenceItem(
                    number = geofenceIndex,
                    id = it.id,
                    value = it.value,
                    title = it.title
                )
            )
            geofenceIndex++
        }
        // Replaces any previous zone item, so the zone choice resets to null.
        alertZoneItem = AlertZoneItem(
            zone = null,
            geofenceList = geofenceList
        )
    }

    /**
     * idList holds dialog positions, not ids. With options numbered 0, 1, 2 and option ids 5, 8,
     * 9, the input [0, 2] yields [5, 9]. A position that appears twice adds its id twice.
     */
    fun saveSelectedTypeAttributes(idList: IntArray) {
        numberListOfSelectedAttributes.clear()
        idList.forEach {
            numberListOfSelectedAttributes.add(it)
        }

        idListOfSelectedAttributes.clear()

        typeAttributes.forEach {
            idList.forEach { checkedId ->
                if (it.number == checkedId) {
                    idListOfSelectedAttributes.add(it.optionId)
                }
            }
        }
    }

    /**
     * The count shown is idList.size, taken straight from the dialog, including positions that
     * match no device.
     */
    fun saveSelectedDevices(idList: IntArray) {
        numberListOfSelectedDevices.clear()
        idList.forEach {
            numberListOfSelectedDevices.add(it)
        }

        idListOfSelectedDevices.clear()

        deviceList.forEach {
            idList.forEach { checkedId ->
                if (it.number == checkedId) {
                    idListOfSelectedDevices.add(it.deviceId)
                }
            }
        }
        // Published as a string for direct binding to a text view.
        _numberOfSelectedDevices.value = idList.size.toString()
    }

    /**
     * Same position-to-id mapping as the devices, here over geofence numbers. The !! holds after
     * prepareFields, which always sets a non-null list.
     */
    fun saveSelectedGeofences(idList: IntArray) {
        selectedGeofenceNumberList.clear()

        idList.forEach {
            selectedGeofenceNumberList.add(it)
        }

        selectedGeofenceIdList.clear()

        // Nested scan: each geofence is compared with every checked position.
        alertZoneItem.geofenceList!!.forEach {
            idList.forEach { checkedId ->
                if (it.number == checkedId) {
                    selectedGeofenceIdList.add(it.id)
                }
            }
        }
        _numberOfSelectedGeofences.value = idList.size.toString()
    }

    /**
     * selected indexes typeList directly, so a position outside the loaded types throws
     * IndexOutOfBoundsException.
     */
    fun newTypeSelected(selected: Int) {
        selectedType = typeList[selected]
        typeTitle.value = selectedType.title
        // Only the first attribute decides which input is shown. Types with no attributes, or whose
        // first attribute is neither "integer" nor "multiselect", leave the current layout as it is.
        selectedType.attributes?.firstOrNull()?.let { attribute ->
            typeHint.value = attribute.title
            when (attribute.type) {

                "integer" -> {
                    _displayTypeListCard.value = false
                    displayTypeEditTextLayout.value = true
                }
                "multiselect" -> {
                    displayTypeEditTextLayout.value = false
                    _displayTypeListCard.value = true
                    // Cleared first because prepareAttributeOptionList only appends; otherwise the
                    // previous type's options would remain.
                    typeAttributes.clear()
                    prepareAttributeOptionList()
                }
            }
        }
    }

    /**
     * Reads selectedType, so it must run after newTypeSelected. Calling it twice without clearing
     * typeAttributes duplicates every option.
     */
    fun prepareAttributeOptionList() {
        val attributes = selectedType.attributes
        // The index runs on across the attributes, so each number is a position in the one
        // flattened list that the option dialog shows.
        var optionIndex = 0
        attributes?.forEach { attribute ->
            val options = attribute.options

            // An attribute with null options adds nothing and does not advance the index.
            options?.let {
                options.forEach { option ->
                    typeAttributes.add(
                        AttributeItem(
                            number = optionIndex,
                            optionId = option.id,
                            title = option.title
                        )
                    )
                    optionIndex++
                }
            }
        }
    }

    /**
     * 1 is the zone-in toggle and 2 is zone-out; any other id is ignored.
     */
    fun zonePressed(zoneId: Int, checked: Boolean) {
        when (zoneId) {
            1 -> {
                zoneIn(checked)
            }
            2 -> {
                zoneOut(checked)
            }
        }
    }

    /**
     * Unchecking also drops any stored item. saveAlert rebuilds it from the toggles anyway and
     * sends it only while this list is shown.
     */
    fun notificationPressed(checked: Boolean) {
        if (checked) {
            _displayNotificationList.value = true
        } else if (!checked) {
            _displayNotificationList.value = false
            notifications = null
        }
    }

    /**
     * These toggles only store flags; nothing is sent until saveAlert.
     */
    fun notificationSoundPressed(checked: Boolean) {
        sound = checked
    }

    fun notificationAutoHidePressed(checked: Boolean) {
        autoHide = checked
    }

    fun notificationPushPressed(checked: Boolean) {
        push = checked
    }

    fun notificationEmailPressed(checked: Boolean) {
        email = checked
    }

    fun notificationSmsPressed(checked: Boolean) {
        sms = checked
    }

    /**
     * Unchecking clears zone whatever it held and hides the geofence list.
     */
    private fun zoneIn(checked: Boolean) {
        if (checked) {
            _zoneOut.value = false
            alertZoneItem.zone = 1
            displayGoefenceList.value = true
        } else if (!checked) {
            alertZoneItem.zone = null
            displayGoefenceList.value = false
        }
    }

    /**
     * Mirror of zoneIn with code 2, which clears the zone-in flag instead.
     */
    private fun zoneOut(checked: Boolean) {
        if (checked) {
            _zoneIn.value = false
            alertZoneItem.zone = 2
            displayGoefenceList.value = true
        } else if (!checked) {
            alertZoneItem.zone = null
            displayGoefenceList.value = false
        }
    }

    /**
     * Checks name, then devices, then type. The first failure posts a resource id and returns
     * before any request; only a null name is rejected, not an empty one.
     */
    fun saveAlert() {
        val jObject = JSONObject()
        val alertName = name.value
        if (alertName == null) {
            _errorMessageAsString.value = R.string.text_error_alert_name
            return
        }
        jObject.put("name", alertName)
        // Passes only for a non-empty list, since a size is never negative.
        if (idListOfSelectedDevices.size != 0 && idListOfSelectedDevices.size >= 0) {
            jObject.put("devices", JSONArray(idListOfSelectedDevices))
        } else {
            _errorMessageAsString.value = R.string.text_error_device_select
            return
        }
        // The type's string becomes "type", and the first attribute decides which extra key
        // follows.
        if (::selectedType.isInitialized) {
            jObject.put("type", selectedType.type)
            val attribute = selectedType.attributes?.firstOrNull()
            attribute?.let {
                when (attribute.type) {
                    "integer" -> {
                        // The typed text goes under a key equal to the type itself. If it is null,
                        // org.json's put removes the key, so no value is sent.
                        jObject.put(selectedType.type, typeValueString.value)
                    }
                    "multiselect" -> {
                        // The selected option ids are sent under the "geofences" key.
                        jObject.put("geofences", JSONArray(idListOfSelectedAttributes))
                    }
                    else -> {}
                }
            }
        } else {
            _errorMessageAsString.value = R.string.error_text_alert_type
            return
        }

        // Sent only when a zone direction is chosen; "zones" may then be an empty array if no
        // geofence was picked.
        val zone = alertZoneItem.zone
        zone?.let {
            jObject.put("zone", it)
            jObject.put("zones", JSONArray(selectedGeofenceIdList))
        }

        // Built from the current toggles on every save, and sent only while notifications are
        // switched on. A missing email or sms address becomes "".
        val notificationItem = NotificationItem(
            sound = SoundItem(active = sound),
            auto_hide = AutoHide(active = autoHide),
            push = Push(active = push),
            email = Email(email, emailNotificationField.value ?: ""),
            sms = Sms(sms, smsNotificationField.value ?: "")
        )
        notifications = notificationItem.takeIf { _displayNotificationList.value == true }
        // A null value removes the key in org.json, so "notifications" is absent while
        // notifications are off. Gson output is parsed back into a JSONObject so it nests as an
        // object, not a string.
        jObject.put(
            "notifications",
            notifications?.let { JSONObject(Gson().toJson(it)) }
        )

        // The whole object is serialised once and sent as the request body with the JSON media
        // type.
        val requestBody = jObject.toString().toRequestBody("application/json".toMediaTypeOrNull())


        // On success the flags are set in this order: the message, then exit, then loading
        // cleared. On error the repository's text is shown and the form keeps its state, so the
        // user can save again.
        viewModelScope.launch {
            when (val result = alertsRepository.addAlertAsField(requestBody)) {
                is ResultWrapper.Success -> {
                    _successfulMessage.value = R.string.text_alert_added
                    _exit.value = true
                    _dataLoading.value = false
                }
                is ResultWrapper.Error -> {
                    _errorMessage.value = result.errorMessage
                    _dataLoading.value = false
                }
                is ResultWrapper.Loading -> {
                    _dataLoading.value = true
                }
            }
        }
    }
}

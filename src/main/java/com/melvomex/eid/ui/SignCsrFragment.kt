/*
 * Collects the personal and address details for a certificate signing request, checks them, and
 * hands a SignCsrRequest to the shared SignCsrViewModel for submission. The fragment observes five
 * LiveData streams from the view model: states, cities, address lookup, individual data and sign
 * result. Each stream has its own handler. Picking a state requests that state's cities, and
 * picking a city writes the city and state codes into the request object. onConfirmClick then
 * copies the text fields into that object and launches the submission. Prefilled data from
 * userInfo or the individual result sets stateCode, so the next states list that arrives selects
 * that state and loads its cities.
 */
package com.melvomex.eid.ui

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CompoundButton
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.hideProgress
import com.github.razir.progressbutton.showProgress
import com.melvomex.eid.R
import com.melvomex.eid.base.BaseFragment
import com.melvomex.eid.common.Resource
import com.melvomex.eid.model.AddressResponse
import com.melvomex.eid.model.City
import com.melvomex.eid.model.IndividualAndImageResponse
import com.melvomex.eid.model.SignCsrRequest
import com.melvomex.eid.model.State
import kotlinx.android.synthetic.main.gss_eid_fragment_sign_csr.*
import kotlinx.coroutines.launch

class SignCsrFragment : BaseFragment() {

    /**
     * Scoped to the hosting activity, so the cached states, userInfo and postalEnabled come from
     * the view model instance the activity holds, not one owned by this fragment.
     */
    private val viewModel: SignCsrViewModel by activityViewModels()
    /**
     * Passed to setupDropdown as the preselected name and set back to null on selection, so a
     * later list refresh does not apply it again.
     */
    private var stateName: String? = null
    private var cityName: String? = null

    /**
     * One request object lives as long as the fragment. Dropdown callbacks and the prefill steps
     * write its codes, and onConfirmClick writes its text fields just before submission.
     */
    private val signCsrRequest = SignCsrRequest()
    /**
     * A pending state to select once the states list arrives. handleStatesResult consumes it and
     * resets it to null.
     */
    private var stateCode: Int? = null
    private var cityCode: Int? = null

    private var individual: IndividualAndImageResponse? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.gss_eid_fragment_sign_csr, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Builds the dropdown from whatever states the view model already holds, so a recreated
        // view shows the list before a new states result is delivered.
        viewModel.fetchStates()
        val data = arrayListOf<String>()
        viewModel.states?.forEach {
            data.add(it.name)
        }
        setupDropdown(
            input_state,
            data,
            stateName
        ) {
            stateName = null
            viewModel.fetchCities(viewModel.states!![it].code)
            input_state.error = null
        }

        if (viewModel.states == null) {
            viewModel.fetchStates()
        }

        // Observing with viewLifecycleOwner removes these observers when the view is destroyed, so
        // the handlers never touch synthetic views that no longer exist.
        viewModel.statesLiveData.observe(viewLifecycleOwner, ::handleStatesResult)
        viewModel.citiesLiveData.observe(viewLifecycleOwner, ::handleCitiesResult)
        // Binding attaches the progress button helper to btnConfirm. The showProgress and
        // hideProgress calls in the result handlers rely on this.
        bindProgressButton(btnConfirm)

        btnConfirm.setOnClickListener(::onConfirmClick)

        // Confirm starts disabled. onTermsChecked enables it when the terms checkbox is ticked and
        // disables it when the box is cleared.
        gss_eid_checkbox.isChecked = false
        btnConfirm.isEnabled = false
        gss_eid_checkbox.setOnCheckedChangeListener(::onTermsChecked)
        viewModel.signLiveData.observe(viewLifecycleOwner, ::onSignResult)
        viewModel.addressLiveData.observe(viewLifecycleOwner, ::onAddressResult)
        viewModel.individualLiveData.observe(viewLifecycleOwner, ::onIndividualResult)

        edt_postalCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                // A lookup fires once the postal code reaches 10 characters and postalEnabled is
                // true. For example, typing the tenth digit triggers fetchAddress, the ninth does
                // nothing, and every later edit at 10 or more characters fires again.
                if (s?.length!! >= 10 && viewModel.postalEnabled == true) {
                    val code = edt_postalCode.text.toString()
                    // Loading is posted on individualLiveData, which onIndividualResult ignores
                    // because that handler reacts only to Success.
                    viewModel.individualLiveData.postValue(Resource.Loading)
                    // Runs in viewModelScope, so the address request is not cancelled when this
                    // view is destroyed.
                    viewModel.viewModelScope.launch {
                        viewModel.fetchAddress(code)
                    }

                }
            }

        })

        // The TextWatcher is already attached, so setting a stored postal code of 10 or more
        // characters here also triggers an address lookup.
        viewModel.userInfo?.let {
            cityCode = it.cityCode
            stateCode = it.stateCode
            input_city.setText(it.cityName)
            input_state.setText(it.stateName)
            edt_address.setText(it.address)
            edt_postalCode.setText(it.postalCode)
            edt_name.setText(it.englishFirstName)
            edt_lastName.setText(it.englishLastName)
            edt_job.setText(it.job)
            edt_HomeNumber.setText(it.telNumber)
            edt_email.setText(it.email)
            // The codes go straight into the request, so the city check in onConfirmClick passes
            // without the user picking from the dropdowns again.
            signCsrRequest.cityCode = it.cityCode
            signCsrRequest.stateCode = it.stateCode
        }
    }

    /**
     * Only Success is handled. Loading and Error on this stream change nothing on screen.
     */
    private fun onIndividualResult(resource: Resource<*>) {
        when (resource) {
            is Resource.Success<*> -> {
                // Stored userInfo takes precedence. Individual data fills the form only when
                // userInfo is null.
                if (viewModel.userInfo != null)
                    return
                this.individual = resource.data as IndividualAndImageResponse
                // Setting stateCode lets the next states result preselect this state and fetch its
                // cities.
                cityCode = this.individual!!.cityCode
                stateCode = this.individual!!.stateCode
                input_city.setText(this.individual!!.cityName)
                input_state.setText(this.individual!!.stateName)
                edt_address.setText(this.individual!!.address)
                edt_postalCode.setText(this.individual!!.postalCode)
                edt_name.setText(this.individual!!.englishFirstName)
                edt_lastName.setText(this.individual!!.englishLastName)

                signCsrRequest.cityCode = this.individual!!.cityCode
                signCsrRequest.stateCode = this.individual!!.stateCode
            }
        }
    }

    /**
     * The address lookup shows its progress on the confirm button. On success, the returned full
     * address overwrites the address field.
     */
    private fun onAddressResult(resource: Resource<*>) {
        when (resource) {

            is Resource.Loading -> {

                btnConfirm.showProgress()
            }

            is Resource.Success<*> -> {

                btnConfirm.hideProgress("ارسال")
                val response = resource.data as AddressResponse

                edt_address.setText(response.fullAddress)
            }

            is Resource.Error -> {
                btnConfirm.hideProgress("ارسال")
                Toast.makeText(
                    context,
                    resource.message, Toast.LENGTH_LONG
                )
                    .show()

            }
        }
    }

    /**
     * Re-requests the cities for the given state code, then dismisses the error dialog that
     * offered the retry.
     */
    private fun retryCityRequest(
        state: Int,
        dialog: AlertDialog,
        dialogInterface: DialogInterface,
        which: Int
    ) {
        viewModel.fetchCities(state)
        dialog.dismiss()
    }

    /**
     * Every field is checked before deciding, so all error markers show at once. Any single
     * failure sets result to false and blocks submission.
     */
    private fun onConfirmClick(view: View) {
        // check error on states edit text
        val stateEmpty: Boolean = input_state?.text.toString().isEmpty()

        var result = true
        if (stateEmpty) {
            input_state.error = getString(R.string.gss_eid_mandatory)
            result = false
        } else {
            input_state.error = null
        }

        // The city counts as missing if the field is blank or no city code has been recorded. For
        // example, text filled in while cityCode is still null fails this check.
        val cityEmpty: Boolean = input_city?.text.toString().isEmpty() || signCsrRequest.cityCode == null
        if (cityEmpty) {
            input_city.error = getString(R.string.gss_eid_mandatory)
            result = false
        } else {
            input_city.error = null
        }


        if (edt_email.text.toString().isEmpty()) {
            edt_email.error = getString(R.string.gss_eid_mandatory)
            result = false
        } else if (!Patterns.EMAIL_ADDRESS.matcher(edt_email.text.toString()).matches()) {
            edt_email.error =
                getString(R.string.gss_eid_email_wrong)
            result = false
        } else
            edt_email.error = null



        // Spaces are removed before the check, so a name made only of spaces counts as empty.
        if (edt_name.text.toString().replace(" ", "").isEmpty()) {
            edt_name.error = getString(R.string.gss_eid_mandatory)
            result = false
        } else {

            edt_name.error = null
        }

        if (edt_lastName.text.toString().replace(" ", "").isEmpty()) {
            edt_lastName.error = getString(R.string.gss_eid_mandatory)
            result = false
        } else {

            edt_lastName.error = null
        }

        // Fewer than 11 characters fails, and the message is the mandatory one. For example, a
        // 10-digit number is rejected.
        if (edt_HomeNumber.text.toString().length < 11) {
            edt_HomeNumber.error = getString(R.string.gss_eid_mandatory)
            result = false
        } else {
            edt_HomeNumber.error = null
        }

        if (edt_postalCode.text.toString().isEmpty()) {
            edt_postalCode.error = getString(R.string.gss_eid_mandatory)
            result = false
        } else {
            edt_postalCode.error = null
        }
        if (edt_address.text.toString().isEmpty()) {
            edt_address.error = getString(R.string.gss_eid_mandatory)
            result = false
        } else {
            edt_address.error = null
        }


        if (!result) {
            Toast.makeText(requireContext(), getString(R.string.gss_eid_fill_all_message), Toast.LENGTH_SHORT)
                .show()
            return
        }

        signCsrRequest.englishFirstName = edt_name.text.toString()
        signCsrRequest.englishLastName = edt_lastName.text.toString()
        signCsrRequest.address = edt_address.text.toString()


        // The job title is copied only when present, so an empty job field leaves the request's
        // jobTitle unchanged.
        if (edt_HomeNumber.text.toString().isNotEmpty())
            signCsrRequest.homeNumber = edt_HomeNumber.text.toString()
        if (edt_job.text.toString().isNotEmpty())
            signCsrRequest.jobTitle = edt_job.text.toString()
        if (edt_email.text.toString().isNotEmpty())
            signCsrRequest.email = edt_email.text.toString()
        signCsrRequest.postalCode = edt_postalCode.text.toString()

        // Submission runs in viewModelScope. Its outcome arrives through signLiveData in
        // onSignResult.
        viewModel.viewModelScope.launch {
            viewModel.submitSignCsr(signCsrRequest)
        }
    }

    private fun onTermsChecked(buttonView: CompoundButton, isChecked: Boolean) {
        btnConfirm.isEnabled = isChecked
    }

    private fun retryStateRequest(dialog: AlertDialog, dialogInterface: DialogInterface, which: Int) {
        viewModel.fetchStates()
        dialog.dismiss()
    }

    /**
     * While sending, the button is relabelled and disabled to prevent duplicate submissions.
     * Success closes the activity with RESULT_OK. An error shows a toast and re-enables the button
     * with a retry label.
     */
    private fun onSignResult(resource: Resource<*>) {
        when (resource) {
            is Resource.Loading -> {
                btnConfirm.hideProgress(
                    "در حال ارسال ..."
                )
                btnConfirm.isEnabled = false
            }

            is Resource.Success<*> -> {
                activity?.setResult(Activity.RESULT_OK, null)
                activity?.finish()
                btnConfirm.isEnabled = true
            }

            is Resource.Error -> {

                btnConfirm.hideProgress("سعی مجدد")
                Toast.makeText(context, resource.message, Toast.LENGTH_LONG)
                    .show()
                btnConfirm.isEnabled = true
            }
        }

    }

    /**
     * An error opens a dialog that cannot be cancelled, so the user can only retry the states
     * request. Success rebuilds the state dropdown from the delivered list.
     */
    private fun handleStatesResult(resource: Resource<*>) {
        when (resource) {
            is Resource.Error -> {
                val dialog = AlertDialog.Builder(requireActivity()).create()
                dialog.setMessage("دریافت لیست استان با خطا مواجه شد")
                dialog.setCancelable(false)
                dialog.setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    "سعی مجدد"
                ) { dialogInterface, which ->
                    retryStateRequest(dialog, dialogInterface, which)
                }
                dialog.show()
            }

            is Resource.Loading -> {
                btnConfirm.hideProgress(
                    "دریافت لیست استان ..."
                )
            }

            is Resource.Success<*> -> {
                btnConfirm.hideProgress("ارسال")
                val mStatesList = resource.data as List<State>
                val mStatesText = ArrayList<String>()
                for (mState in mStatesList) {
                    mStatesText.add(mState.name)
                }
                setupDropdown(
                    input_state,
                    mStatesText,
                    stateName
                ) {
                    stateName = null
                    viewModel.fetchCities(mStatesList[it].code)
                    input_state.error = null
                    // The city text is cleared because it belongs to the previously chosen state.
                    input_city.setText("")
                }
                // select the preselected state, if any, and load its cities
                if (stateCode != null) {
                    // Matching is by code. If nothing matches, the field text becomes null and
                    // fetchCities receives 0. stateCode is then reset so later deliveries do not
                    // select it again.
                    val selectedState = mStatesList.find { it.code == stateCode }
                    input_state.setText(selectedState?.name)
                    viewModel.fetchCities(selectedState?.code ?: 0)
                    signCsrRequest.stateCode = selectedState?.code
                    stateCode = null
                }
            }
        }

    }

    private fun handleCitiesResult(resource: Resource<*>) {
        when (resource) {
            is Resource.Error -> {
                // The error message is parsed as the state code to retry with, and the retry
                // button passes it to retryCityRequest.
                val code = resource.message!!.toInt()
                val dialog = AlertDialog.Builder(requireActivity()).create()
                dialog.setMessage("دریافت لیست شهر با خطا مواجه شد")
                dialog.setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    "سعی مجدد"
                ) { dialogInterface, which ->
                    retryCityRequest(code, dialog, dialogInterface, which)
                }
                dialog.show()
            }

            is Resource.Loading -> {
                btnConfirm.hideProgress(
                    "دریافت لیست شهر ..."
                )
            }

            is Resource.Success<*> -> {
                btnConfirm.hideProgress("ارسال")
                val cities = resource.data as List<City>
                val cityCitiesText = ArrayList<String>()
                cities.forEach { model ->
                    cityCitiesText.add(model.name)
                }
                // Choosing a city records both its own code and its stateCode in the request.
                // These are the codes onConfirmClick checks and submits.
                setupDropdown(
                    input_city,
                    cityCitiesText,
                    cityName
                ) { position ->
                    signCsrRequest.cityCode = cities[position].code
                    input_city.error = null
                    signCsrRequest.stateCode = cities[position].stateCode
                    cityName = null
                }
            }
        }
    }

    /**
     * Removing the key listener makes the field non-editable, so values come only from list
     * clicks. A preselected value is located by name and sets the text with filtering off, so the
     * popup does not open. It then calls onSelected as if the user had clicked. For example, with
     * the list [A, B] and preselected "B", index 1 is shown and passed to onSelected.
     */
    private fun setupDropdown(
        view: AutoCompleteTextView,
        list: ArrayList<String>,
        preselectedValue: String?,
        onSelected: (Int) -> Unit
    ) {
        val adapter = ArrayAdapter(
            requireContext(),
            R.layout.gss_eid_list_drop_down,
            android.R.id.text1,
            list
        )
        view.setKeyListener(null)
        view.setAdapter(adapter)
        view.setOnItemClickListener { _, _, position, _ -> onSelected(position) }
        preselectedValue?.let {
            val index = list.indexOf(it)
            view.setText(view.adapter.getItem(index).toString(), false)
            onSelected(index)
        }
    }
}

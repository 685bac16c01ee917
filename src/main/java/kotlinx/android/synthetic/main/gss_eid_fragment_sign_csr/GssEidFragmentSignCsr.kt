// Stand-in for the code Kotlin Android Extensions generated for layout gss_eid_fragment_sign_csr.
package kotlinx.android.synthetic.main.gss_eid_fragment_sign_csr

import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.melvomex.eid.R

/**
 * Each property looks its view up again on every read through requireView(). So reading one before
 * the fragment's view exists, or after it is destroyed, throws IllegalStateException. The declared
 * type sets findViewById's type argument, so an id bound to another widget class fails with
 * ClassCastException.
 */
val Fragment.input_state: AutoCompleteTextView get() = requireView().findViewById(R.id.input_state)
val Fragment.input_city: AutoCompleteTextView get() = requireView().findViewById(R.id.input_city)
val Fragment.edt_name: EditText get() = requireView().findViewById(R.id.edt_name)
val Fragment.edt_lastName: EditText get() = requireView().findViewById(R.id.edt_lastName)
val Fragment.edt_email: EditText get() = requireView().findViewById(R.id.edt_email)
val Fragment.edt_HomeNumber: EditText get() = requireView().findViewById(R.id.edt_HomeNumber)
val Fragment.edt_job: EditText get() = requireView().findViewById(R.id.edt_job)
val Fragment.edt_postalCode: EditText get() = requireView().findViewById(R.id.edt_postalCode)
val Fragment.edt_address: EditText get() = requireView().findViewById(R.id.edt_address)
val Fragment.gss_eid_checkbox: CheckBox get() = requireView().findViewById(R.id.gss_eid_checkbox)
/**
 * Each read returns whatever view the fragment holds at that moment, so nothing here outlives a
 * recreated view.
 */
val Fragment.btnConfirm: Button get() = requireView().findViewById(R.id.btnConfirm)

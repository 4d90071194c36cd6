/*
 * Shows a form for checking and editing identity details taken from an ID document scan, then
 * sends the edited person on for the next verification step. onCreateView binds every field into
 * an OcrInfoBinding kept in binding, which every later method reads with binding!!, so they need
 * the view to have been created first. onViewCreated wires listeners, styling and fonts, then
 * either shows the person already held in TrueIdSessionState or shows a progress dialog and
 * requests OCR. Date fields and the sex field are filled by pickers and a popup menu, while
 * genderIndex carries the chosen sex between showPerson, showSexMenu and submitForm. On Continue,
 * submitForm checks the fields, stores a new Person in TrueIdSessionState and starts OCR through
 * VerificationHolder.controller, sending success or error to the view model.
 */
package vng.com.vn.trueid

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import vng.com.vn.trueid.models.Person
import vng.com.vn.trueid.models.TrueError
import vng.com.vn.trueid.models.VerificationResult
import vng.com.vn.trueid.utils.Helpers

class OcrInfoFragment : BaseFragment() {

    companion object {}

    /**
     * Holds the person shown in the form; submitForm reads fields such as origin and the address
     * and origin parts from it, so it must be assigned before Continue is pressed or the lateinit
     * access throws.
     */
    lateinit var personLocal: Person
    /**
     * Set in onCreateView and read with binding!! everywhere else, so any use before onCreateView
     * throws.
     */
    private var binding: OcrInfoBinding? = null
    /**
     * Characters the full name field refuses when typed on their own.
     */
    private val specialChars = "~#^|$%&*!@-+_();,."

    // Rejects typed input that is one of the special characters
    private val specialCharFilter =
        InputFilter { source, start, end, dest, dstart, dend ->
            if (source != null) {
                // The whole incoming text is tested as a substring of specialChars, so a single
                // typed "!" is dropped, and so is a pasted "()" because it appears in the list as
                // it stands, but a pasted "ab!" does not appear there and is kept.
                if (specialChars.contains(source.toString())) {
                    // Returning an empty string discards the change; returning null below accepts
                    // it unchanged.
                    return@InputFilter ""
                }
            }

            null
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view: View = inflater.inflate(R.layout.trueid_fragment_ocr_info, container, false)

        // Looks up a required child view, failing with its resource name when it is missing
        fun <T : View> findRequiredView(id: Int): T =
            ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // Each lookup throws at once if the layout lacks the id, so a renamed or removed view
        // fails here rather than later in a listener.
        val btnBack: AppCompatImageButton = findRequiredView(R.id.btnBack)
        val btnContinue: AppCompatButton = findRequiredView(R.id.btnContinue)
        val ocrBirthDay: AppCompatTextView = findRequiredView(R.id.ocrBirthDay)
        val ocrBirthDaySex: LinearLayout = findRequiredView(R.id.ocrBirthDaySex)
        val ocrBirthDayTitle: AppCompatTextView = findRequiredView(R.id.ocrBirthDayTitle)
        val ocrDayOfIssue: AppCompatTextView = findRequiredView(R.id.ocrDayOfIssue)
        val ocrDayOfIssueTitle: AppCompatTextView = findRequiredView(R.id.ocrDayOfIssueTitle)
        val ocrFullName: AppCompatEditText = findRequiredView(R.id.ocrFullName)
        val ocrFullNameTitle: AppCompatTextView = findRequiredView(R.id.ocrFullNameTitle)
        val ocrIDAddress: AppCompatEditText = findRequiredView(R.id.ocrIDAddress)
        val ocrIDAddressTitle: AppCompatTextView = findRequiredView(R.id.ocrIDAddressTitle)
        val ocrIDNumber: AppCompatEditText = findRequiredView(R.id.ocrIDNumber)
        val ocrIDNumberDate: LinearLayout = findRequiredView(R.id.ocrIDNumberDate)
        val ocrIDNumberTitle: AppCompatTextView = findRequiredView(R.id.ocrIDNumberTitle)
        val ocrIdType: AppCompatTextView = findRequiredView(R.id.ocrIdType)
        val ocrIdTypeTitle: AppCompatTextView = findRequiredView(R.id.ocrIdTypeTitle)
        val ocrPlaceOfIssue: AppCompatTextView = findRequiredView(R.id.ocrPlaceOfIssue)
        val ocrPlaceOfIssueTitle: AppCompatTextView = findRequiredView(R.id.ocrPlaceOfIssueTitle)
        val ocrSex: AppCompatTextView = findRequiredView(R.id.ocrSex)
        val ocrSexTitle: AppCompatTextView = findRequiredView(R.id.ocrSexTitle)
        val ocrViewBirthday: LinearLayout = findRequiredView(R.id.ocrViewBirthday)
        val ocrViewDayOfIssue: LinearLayout = findRequiredView(R.id.ocrViewDayOfIssue)
        val ocrViewFullName: LinearLayout = findRequiredView(R.id.ocrViewFullName)
        val ocrViewIdAddress: LinearLayout = findRequiredView(R.id.ocrViewIDAddress)
        val ocrViewIdNumber: LinearLayout = findRequiredView(R.id.ocrViewIDNumber)
        val ocrViewIdType: LinearLayout = findRequiredView(R.id.ocrViewIDType)
        val ocrViewPlaceOfIssue: LinearLayout = findRequiredView(R.id.ocrViewPlaceOfIssue)
        val ocrViewSex: LinearLayout = findRequiredView(R.id.ocrViewSex)
        val progressBarLayout: LinearLayout = findRequiredView(R.id.progressBarLayout)
        val titleTop: AppCompatTextView = findRequiredView(R.id.titleTop)
        val viewOcr: LinearLayout = findRequiredView(R.id.viewOCR)
        // The root is cast to ConstraintLayout, so the layout's root element must be one or this
        // cast throws.
        binding = OcrInfoBinding(
            view as ConstraintLayout, btnBack, btnContinue, ocrBirthDay, ocrBirthDaySex,
            ocrBirthDayTitle, ocrDayOfIssue, ocrDayOfIssueTitle, ocrFullName, ocrFullNameTitle,
            ocrIDAddress, ocrIDAddressTitle, ocrIDNumber, ocrIDNumberDate, ocrIDNumberTitle,
            ocrIdType, ocrIdTypeTitle, ocrPlaceOfIssue, ocrPlaceOfIssueTitle, ocrSex, ocrSexTitle,
            ocrViewBirthday, ocrViewDayOfIssue, ocrViewFullName, ocrViewIdAddress, ocrViewIdNumber,
            ocrViewIdType, ocrViewPlaceOfIssue, ocrViewSex, progressBarLayout, titleTop, viewOcr
        )
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners and styling both need binding, so they run only after onCreateView has set it.
        setListeners()
        applyStyle()

        // Apply configured font to the text views
        binding!!.let { b ->
            b.titleTop.applyConfiguredFont()
            b.ocrIdTypeTitle.applyConfiguredFont()
            b.ocrIdType.applyConfiguredFont()
            b.ocrFullName.applyConfiguredFont()
            b.ocrFullNameTitle.applyConfiguredFont()
            b.ocrSexTitle.applyConfiguredFont()
            b.ocrSex.applyConfiguredFont()
            b.ocrBirthDay.applyConfiguredFont()
            b.ocrBirthDayTitle.applyConfiguredFont()
            b.ocrIDNumber.applyConfiguredFont()
            b.ocrIDNumberTitle.applyConfiguredFont()
            b.ocrIDAddressTitle.applyConfiguredFont()
            b.ocrIDAddress.applyConfiguredFont()
            b.ocrIdTypeTitle.applyConfiguredFont()
            b.ocrDayOfIssue.applyConfiguredFont()
            b.ocrDayOfIssueTitle.applyConfiguredFont()
            b.ocrPlaceOfIssue.applyConfiguredFont()
            b.ocrPlaceOfIssueTitle.applyConfiguredFont()
            b.btnContinue.applyConfiguredFont()
        }

        // With no person in the session yet, the screen waits on OCR; the progress dialog stays up
        // until OcrResultHandler, given this fragment, handles the result.
        if (TrueIdSessionState.person == null) {
            ProgressDialogHelper.show(hostActivity)
            TrueIdApi.actions.requestOcr(OcrResultHandler(this))

        } else {

            // The form works on the value returned by copy(), and submitForm later replaces
            // TrueIdSessionState.person with a new Person built from the fields.
            personLocal = TrueIdSessionState.person!!.copy()
            showPerson(personLocal)
        }


    }

    fun setListeners() {

        // Closing from this screen stops the whole eKYC flow rather than going back one step.
        binding!!.btnBack.run {
            setOnClickListener {
                viewModel.stopEkyc()
            }
        }
        binding!!.btnContinue.run {
            setOnClickListener {
                submitForm()
            }
        }

        // Hide the keyboard while the form is being scrolled
        binding!!.viewOCR.setOnTouchListener { view, motionEvent ->
            if (motionEvent != null) {
                // Only ACTION_MOVE hides the keyboard, so a plain tap on a field still lets it
                // open, and the keyboard is closed only when the input method is accepting text.
                if (motionEvent!!.action == MotionEvent.ACTION_MOVE) {
                    val imm =
                        hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    if (imm.isAcceptingText) {
                        imm.hideSoftInputFromWindow(view.windowToken, 0)
                    }
                }
            }
            // Returning false leaves the event unconsumed, so scrolling and child touches still
            // work.
            false
        }

        binding!!.ocrFullName.run {
            // Replaces any filters the field had, so a length filter set in the layout would no
            // longer apply.
            filters = arrayOf(specialCharFilter)
        }

        binding!!.ocrViewSex.run {
            setOnClickListener {
                showSexMenu(binding!!.ocrSex)
            }
        }

        binding!!.ocrBirthDay.run {
            setOnClickListener {
                // The field's current text is passed so the picker opens on the date already
                // shown; true limits the latest date to a birth date at least 14 years ago.
                showDatePicker(binding!!.ocrBirthDay,  binding!!.ocrBirthDay.text.toString(), true )
            }
        }

        binding!!.ocrDayOfIssue.run {
            setOnClickListener {
                // false keeps only the limit of today for the day of issue.
                showDatePicker(binding!!.ocrDayOfIssue,  binding!!.ocrDayOfIssue.text.toString(), false )
            }
        }

        // "EDITOCR" picks which step of the step bar is marked for this screen.
        buildStepBar(
            binding!!.progressBarLayout,
            "EDITOCR"
        )

    }

    /**
     * Theme values are applied on the UI thread; each input row gets its own border drawable from
     * createInputBorderDrawable().
     */
    fun applyStyle() {
        binding!!.let { b ->
            hostActivity.runOnUiThread {
                b.btnBack.setVectorPathColor(hostActivity, R.drawable.true_ic_close, "close_color", ThemeColors.closeColor)
                // The top padding uses statusBarHeight so the close button sits below the status
                // bar.
                b.btnBack.setPadding(ThemeColors.defaultSpacing, statusBarHeight, ThemeColors.defaultSpacing, ThemeColors.defaultSpacing)
                b.titleTop.setTextColor(ThemeColors.titleColor)
                b.viewOCR.setTopMargin(Helpers.convertToPx(20))
                b.viewOCR.setPadding(Helpers.convertToPx(20), 0, Helpers.convertToPx(20), Helpers.convertToPx(20))
                b.ocrViewIDType.setBackground(createInputBorderDrawable())
                // The ID type row is drawn at 40% opacity, as is the place of issue row below.
                b.ocrViewIDType.alpha = 0.4f
                b.ocrViewIDType.setTopMargin(Helpers.convertToPx(8))
                b.ocrIdTypeTitle.setTextColor(ThemeColors.getTitleTextColor())
                b.ocrIdType.setTextColor(ThemeColors.textColor)
                b.ocrFullNameTitle.setTextColor(ThemeColors.getTitleTextColor())
                b.ocrViewFullName.setBackground(createInputBorderDrawable())
                b.ocrFullName.setTextColor(ThemeColors.textColor)
                b.ocrViewBirthday.setBackground(createInputBorderDrawable())
                b.ocrBirthDayTitle.setTextColor(ThemeColors.getTitleTextColor())
                b.ocrBirthDay.setTextColor(ThemeColors.textColor)
                b.ocrViewSex.setBackground(createInputBorderDrawable())
                b.ocrSexTitle.setTextColor(ThemeColors.getTitleTextColor())
                b.ocrSex.setTextColor(ThemeColors.textColor)
                b.ocrBirthDaySex.setTopMargin(Helpers.convertToPx(8))
                b.ocrViewIDAddress.setBackground(createInputBorderDrawable())
                b.ocrIDAddressTitle.setTextColor(ThemeColors.getTitleTextColor())
                b.ocrIDAddress.setTextColor(ThemeColors.textColor)
                b.ocrViewIDAddress.setTopMargin(Helpers.convertToPx(8))
                b.ocrViewIDNumber.setBackground(createInputBorderDrawable())
                b.ocrIDNumberTitle.setTextColor(ThemeColors.getTitleTextColor())
                b.ocrIDNumber.setTextColor(ThemeColors.textColor)
                b.ocrViewDayOfIssue.setBackground(createInputBorderDrawable())
                b.ocrDayOfIssueTitle.setTextColor(ThemeColors.getTitleTextColor())
                b.ocrDayOfIssue.setTextColor(ThemeColors.textColor)
                b.ocrIDNumberDate.setTopMargin(Helpers.convertToPx(8))
                b.ocrViewPlaceOfIssue.setBackground(createInputBorderDrawable())
                b.ocrPlaceOfIssueTitle.setTextColor(ThemeColors.getTitleTextColor())
                b.ocrPlaceOfIssue.setTextColor(ThemeColors.textColor)
                b.ocrViewPlaceOfIssue.alpha = 0.4f
                b.ocrViewPlaceOfIssue.setTopMargin(Helpers.convertToPx(8))
                b.btnContinue.setBackground(createFilledDrawable())
                b.btnContinue.setTextColor(ThemeColors.textButtonColor)
                b.btnContinue.setMargins( ThemeColors.defaultSpacing, 0, ThemeColors.defaultSpacing, ThemeColors.buttonMarginBottom)
                b.root.setBackgroundColor(ThemeColors.backgroundColor)
            }
        }
    }

    /**
     * Normalises a stored dd/MM/yyyy date for display: text that parses is written back
     * zero-padded, so "5/3/2024" shows as "05/03/2024".
     */
    private fun setFormattedDate(edit: TextView, date: String) {

        var initialYear = Calendar.getInstance().get(Calendar.YEAR)
        var initialMonth = Calendar.getInstance().get(Calendar.MONTH)
        var initialDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)

        // SimpleDateFormat is lenient by default, so an out-of-range day such as "32/01/2024"
        // parses and is shown rolled over as "01/02/2024".
        val format = SimpleDateFormat("dd/MM/yyyy")

        // Text not matching dd/MM/yyyy is shown as it is, for the user to correct.
        val selectedDate = try {
            format.parse(date)
        } catch (ex: ParseException) {
            edit?.text = date
            return
        }
        val cal = Calendar.getInstance()
        cal.time = selectedDate

        try {
            // A parsed year of 100 or less, such as "24" read literally as year 24, is treated as
            // not a usable date.
            if (cal.get(Calendar.YEAR) > 100) {
                initialYear = cal.get(Calendar.YEAR)
                initialMonth = cal.get(Calendar.MONTH)
                initialDay = cal.get(Calendar.DAY_OF_MONTH)
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }


        val day = String.format("%02d", cal.get(Calendar.DAY_OF_MONTH))
        // Calendar.MONTH starts at 0, so 1 is added; March is 2 internally and shown as "03".
        val month = String.format("%02d", cal.get(Calendar.MONTH) + 1)
        edit?.text = "$day/$month/${cal.get(Calendar.YEAR)}"
    }

    /**
     * Opens a date picker for edit, starting on the date in date when it parses to a year above
     * 100 and otherwise on today, and writes the chosen day back in dd/MM/yyyy.
     */
    private fun showDatePicker(edit: TextView, date: String, isDob: Boolean) {

        var initialYear = Calendar.getInstance().get(Calendar.YEAR)
        var initialMonth = Calendar.getInstance().get(Calendar.MONTH)
        var initialDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)

        try {
            val format = SimpleDateFormat("dd/MM/yyyy")
            val selectedDate = format.parse(date)
            val cal = Calendar.getInstance()
            cal.time = selectedDate

            if (cal.get(Calendar.YEAR) > 100) {
                initialYear = cal.get(Calendar.YEAR)
                initialMonth = cal.get(Calendar.MONTH)
                initialDay = cal.get(Calendar.DAY_OF_MONTH)
            }

        } catch (ex: Exception) {
            // A parse failure is only logged; the picker then starts on today's date.
            ex.printStackTrace()
        }

        val pickerDialog = DatePickerDialog(hostActivity,
            android.R.style.Theme_Holo_Dialog,
            DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                val calendar = Calendar.getInstance()
                // Hour and minute are set to zero; seconds and milliseconds keep the current
                // time's values and do not affect the formatted text.
                calendar.set(year, month, dayOfMonth, 0, 0)
                val day = String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH))
                // The listener's month is 0-based, so 1 is added before padding.
                val month = String.format("%02d", calendar.get(Calendar.MONTH) + 1)
                val finalDate = "$day/$month/${calendar.get(Calendar.YEAR)}"
                edit?.text = finalDate
            }, initialYear, initialMonth, initialDay
        )

        // No date after today can be picked.
        pickerDialog.datePicker.maxDate = Date().time
        if(isDob) {
            val disableMaxYear = Calendar.getInstance()
            disableMaxYear.time = Date()
            // For a birth date the latest choice is pushed back 14 years: if today is day D of
            // year Y, the last selectable day is D of year Y-14.
            disableMaxYear.add(Calendar.YEAR, -14)

            pickerDialog.datePicker.maxDate = disableMaxYear.timeInMillis
        }
        pickerDialog.show()
    }

    /**
     * -1 means no sex has been set from the person or the menu; 0 and 1 match the menu item
     * positions used in showPerson and the ids handled in showSexMenu.
     */
    private var genderIndex = -1
    fun showPerson(person: Person) {
        binding!!.run {
            hostActivity.runOnUiThread {
                // The popup is inflated only to read its item titles, so the shown label is the
                // same text the sex menu displays.
                val popup = PopupMenu(hostActivity, ocrSex)
                popup.inflate(R.menu.true_list_sex)

                // "UNKNOWN" in any letter case leaves the sex field and genderIndex unchanged.
                val gender = person.gender.uppercase(Locale.getDefault())
                if (gender != "UNKNOWN") {
                    // Only "male" in any case maps to item 0; every other non-unknown value maps
                    // to item 1.
                    genderIndex = if (person.gender.lowercase(Locale.getDefault()) == "male") 0 else 1
                    ocrSex.run {
                        text = popup.menu.getItem(genderIndex).toString()
                    }
                }

                ocrFullName.setText(person.fullname)
                ocrIDNumber.setText(person.idNumber)

                // Empty dates are skipped, leaving the field blank so submitForm will flag it.
                if (person.dob.isNotEmpty()) {
                    ocrBirthDay.run {
                        setFormattedDate(this, person.dob)
                    }
                }

                if (person.doi.isNotEmpty()) {
                    ocrDayOfIssue.run {
                        setFormattedDate(this, person.doi)
                    }
                }

                ocrIDAddress.setText(person.address)
                // The ID type field is filled from TrueIdSessionState.idTypeName, not from the
                // person.
                ocrIdType.setText(TrueIdSessionState.idTypeName)
                // Place of issue is filled from the person's givenPlace.
                ocrPlaceOfIssue.setText(person.givenPlace)

            }
        }
    }

    /**
     * Validates the form, builds the session Person from the fields and starts OCR through the
     * controller, reporting the result to the view model.
     */
    private fun submitForm() {

        // Prevent double click
        if (checkClick(1000L)) {
            return
        }

        // Fields are checked in order full name, birth date, sex, address, ID number, day of
        // issue, and the first empty one stops submission with an error on that field; place of
        // issue is not checked.
        binding!!.run {
            if (ocrFullName.text.toString().trim().isEmpty()) {
                hostActivity.runOnUiThread {
                    ocrFullName.setError(hostActivity.getString(R.string.true_ocr_empty_field))
                    ocrFullName.requestFocus()
                    Toast.makeText(hostActivity, hostActivity.getString(R.string.true_ocr_empty_field), Toast.LENGTH_LONG).show()
                }
                val imm =
                    hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm!!.showSoftInput(ocrFullName, 1)
                return
            }
            if (ocrBirthDay.text.trim().isEmpty()) {
                hostActivity.runOnUiThread {
                    ocrBirthDay.setError(hostActivity.getString(R.string.true_ocr_empty_field))
                    Toast.makeText(hostActivity, hostActivity.getString(R.string.true_ocr_empty_field), Toast.LENGTH_LONG).show()
                }
                return
            }
            // The sex field only gets an error mark, with no toast or focus change.
            if (ocrSex.text.trim().isEmpty()) {
                hostActivity.runOnUiThread { ocrSex.setError(hostActivity.getString(R.string.true_ocr_empty_field)) }
                return
            }
            if (ocrIDAddress.text.toString().trim().isEmpty()) {
                hostActivity.runOnUiThread {
                    ocrIDAddress.requestFocus()
                    ocrIDAddress.setError(hostActivity.getString(R.string.true_ocr_empty_field))
                    Toast.makeText(hostActivity, hostActivity.getString(R.string.true_ocr_empty_field), Toast.LENGTH_LONG).show()
                }
                val imm =
                    hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm!!.showSoftInput(ocrFullName, 1)
                return

            }
            if (ocrIDNumber.text.toString().trim().isEmpty()) {
                hostActivity.runOnUiThread {
                    ocrIDNumber.requestFocus()
                    ocrIDNumber.setError(hostActivity.getString(R.string.true_ocr_empty_field))
                    Toast.makeText(hostActivity, hostActivity.getString(R.string.true_ocr_empty_field), Toast.LENGTH_LONG).show()
                }
                val imm =
                    hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm!!.showSoftInput(ocrFullName, 1)
                return
            }

            if (ocrDayOfIssue.text.trim().isEmpty()) {
                hostActivity.runOnUiThread {
                    ocrDayOfIssue.setError(hostActivity.getString(R.string.true_ocr_empty_field))
                    Toast.makeText(hostActivity, hostActivity.getString(R.string.true_ocr_empty_field), Toast.LENGTH_LONG).show()
                }
                return
            }

            // Arguments are positional, so their order must match Person's constructor; text
            // fields are trimmed but the two dates are stored as shown in dd/MM/yyyy.
            TrueIdSessionState.person = Person(
                ocrIDNumber.text.toString().trim(),
                TrueIdSessionState.step,
                if (genderIndex == -1) personLocal.gender else if (genderIndex == 0) "MALE" else "FEMALE",
                ocrBirthDay.text.toString(),
                ocrFullName.text.toString().trim(),
                ocrIDAddress.text.toString().trim(),
                ocrDayOfIssue.text.toString(),
                ocrPlaceOfIssue.text.toString().trim(),
                personLocal.origin,
                personLocal.dueDate,
                personLocal.idOriginWard,
                personLocal.idOriginDistrict,
                personLocal.idOriginProvince,
                personLocal.idAddressProvince,
                personLocal.idAddressDistrict,
                personLocal.idAddressWard,
                TrueIdSessionState.transactionId ?: ""

            )

            // The progress dialog is shown before OCR starts.
            ProgressDialogHelper.show(hostActivity)
            VerificationHolder.controller.startOcr(object : ScanListener {
                override fun onCompletion(verificationResult: VerificationResult) {
                    // A successful result resets lastError to TrueError.success before the view
                    // model is told.
                    TrueIdSessionState.lastError = TrueError.success
                    viewModel.onCompletion(verificationResult)
                }

                override fun onError(error: TrueError) {
                    TrueIdSessionState.lastError = error
                    // Codes above 400 also open the error dialog; other codes only show the
                    // message as a toast and leave the user on this screen.
                    if (error.code > 400) {
                        Toast.makeText(hostActivity, error.message, Toast.LENGTH_LONG).show()
                        viewModel.showErrorDialog()
                    } else {
                        Toast.makeText(hostActivity, error.message, Toast.LENGTH_LONG).show()
                    }
                }
            }, TrueIdSessionState.person)
        }
    }

    /**
     * Shows the sex menu anchored to view, with the item whose title matches the current text,
     * ignoring case, marked as checked.
     */
    private fun showSexMenu(view: AppCompatTextView) {
        val popup = PopupMenu(hostActivity, view)
        popup.inflate(R.menu.true_list_sex)
        // Check selected item
        val menuSize = popup.menu.size()
        for (i in 0 until menuSize) {
            val item = popup.menu.getItem(i)
            if (item.title.toString().equals(view.text.toString(), ignoreCase = true)) {
                popup.menu.findItem(item.itemId).isChecked = true
                break
            }
        }
        // Register callback handler
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.sort_male -> {
                    view.text = item.title
                    item.isChecked = !item.isChecked
                    // genderIndex is set from the item id, so submitForm sends "MALE" or "FEMALE"
                    // whatever the item's title says.
                    genderIndex = 0
                }
                R.id.sort_female -> {
                    view.text = item.title
                    item.isChecked = !item.isChecked
                    genderIndex = 1
                }

            }
            // Returning false reports the click as not consumed.
            false
        }
        popup.show()
    }



}

/*
 * Shows a screen that asks for camera permission and reports the user's choice. onCreateView
 * builds the view binding by hand. onViewCreated then styles the views from a JSON UI config taken
 * from the host activity's intent extras, using resource defaults where a key is absent. The
 * accept button starts the system permission request, and its result comes back in
 * onPermissionResult. A grant goes to the host activity through PermissionCallback. A denial
 * reports PermissionDenied to the result callback, finishes the activity and shows a snackbar. The
 * back button reports UserCanceledException and finishes the activity.
 */
package vn.ai.trueid.sdk.presentation.presentation.fragment

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import vn.ai.trueid.sdk.AppHolder
import vn.ai.trueid.sdk.FragmentPermissionBinding
import vn.ai.trueid.sdk.LivenessCallback
import vn.ai.trueid.sdk.PermissionUtils
import vn.ai.trueid.sdk.PhotoResultDomain
import vn.ai.trueid.sdk.R
import vn.ai.trueid.sdk.SdkUtils
import vn.ai.trueid.sdk.ViewColorUtils
import vn.ai.trueid.sdk.domain.model.exceptions.LivenessCameraXException
import vn.ai.trueid.sdk.presentation.navigation.EXTRAS_LIVENESS_UI_CONFIG_SETTINGS
import vn.ai.trueid.sdk.presentation.presentation.utils.EnumPosition

class PermissionFragment : Fragment(R.layout.fragment_permission) {

    /**
     * Assigned only in onCreateView, so setupViews and onViewCreated must run after it or they
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentPermissionBinding
    /**
     * Set in onAttach by casting the host context, so a host that does not implement
     * PermissionCallback fails there with ClassCastException.
     */
    var listener: PermissionCallback? = null
    /**
     * Built on first use, when the first error is reported.
     */
    private val errorChannel: LivenessCallback<PhotoResultDomain> by lazy {
        AppHolder.container.createResultCallback()
    }
    /**
     * The generic type token lets Gson read the config object into a Map<String, Any>; Gson reads
     * JSON numbers in such a map as Double.
     */
    private val mapType = object : TypeToken<Map<String, Any>>() {}.type
    /**
     * With no extras or no key, fromJson gets a null string and returns null, so the map is empty
     * and every lookup below uses its default.
     */
    private val uiConfig: Map<String, Any> by lazy {
        Gson().fromJson<Map<String, Any>?>(
            activity?.intent?.extras?.getString(EXTRAS_LIVENESS_UI_CONFIG_SETTINGS),
            mapType
        ) ?: emptyMap()
    }

    private val cameraPermission = Manifest.permission.CAMERA

    /**
     * Registered as a property initializer, during construction, as the Activity Result API
     * requires before the fragment is started.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            onPermissionResult(isGranted)
        }

    interface PermissionCallback {
        fun onResult(isGranted: Boolean?)
    }

    private fun setupViews() {
        // Puts the app's label into the title format; with no context the argument is null.
        binding.txtRequestAccess.text = String.format(
            getString(R.string.liveness_camerax_message_request_camera_title),
            context?.run {
                applicationInfo.loadLabel(packageManager).toString()
            }
        )
        binding.btnBack.setOnClickListener {
            onCancelClick(it)
        }
        binding.btnAccept.setOnClickListener {
            onRequestClick(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The root must be a LinearLayout, or the cast below fails.
        val view = inflater.inflate(R.layout.fragment_permission, container, false)
        val rootLayout = view as LinearLayout
        // id of the view that is looked up last, reported if it is missing
        var id = R.id.btnAccept
        // Each found view moves id to the next one, so the exception below names the first view
        // that is missing.
        val btnAccept = ViewBindings.findChildViewById<Button>(view, id)
        if (btnAccept != null) {
            id = R.id.btnBack
            val btnBack = ViewBindings.findChildViewById<ImageView>(view, id)
            if (btnBack != null) {
                id = R.id.toolbarText
                val toolbarText = ViewBindings.findChildViewById<TextView>(view, id)
                if (toolbarText != null) {
                    id = R.id.txtRequestAccess
                    val txtRequestAccess = ViewBindings.findChildViewById<TextView>(view, id)
                    if (txtRequestAccess != null) {
                        id = R.id.txtSub
                        val txtSub = ViewBindings.findChildViewById<TextView>(view, id)
                        if (txtSub != null) {
                            binding = FragmentPermissionBinding(
                                rootLayout,
                                rootLayout,
                                btnAccept,
                                btnBack,
                                toolbarText,
                                txtRequestAccess,
                                txtSub
                            )
                            return rootLayout
                        }
                    }
                }
            }
        }
        // For example, if only txtSub is missing, id is still R.id.txtSub and the message gives
        // that resource name.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners and title text are set before the config styling below, which can overwrite
        // colors and typefaces.
        setupViews()
        // Config colors are strings for Color.parseColor, such as "#RRGGBB"; without the key the
        // resource color is used.
        val closeColor = uiConfig["closeColor"]?.let { Color.parseColor(it as String) }
            ?: ContextCompat.getColor(requireContext(), R.color.liveness_camerax_primary)
        binding.btnBack.setColorFilter(closeColor, PorterDuff.Mode.SRC_IN)
        val textToolbarColor = uiConfig["textToolbarColor"]?.let { Color.parseColor(it as String) }
            ?: ContextCompat.getColor(requireContext(), R.color.liveness_camerax_black)
        binding.toolbarText.setTextColor(textToolbarColor)
        val textDescriptionColor = uiConfig["textDescriptionColor"]?.let { Color.parseColor(it as String) }
            ?: ContextCompat.getColor(requireContext(), R.color.liveness_camerax_black)
        binding.txtSub.setTextColor(textDescriptionColor)

        // The check compares against the string "RIGHT", so the default enum value never matches
        // and leaves the layout unchanged.
        val closePosition = uiConfig["closePosition"] ?: EnumPosition.LEFT
        // Wraps its content in width and fills the height, and aligns to the parent's end when the
        // rule is added.
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        if (closePosition == EnumPosition.RIGHT.toString()) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            binding.btnBack.layoutParams = layoutParams
        }

        // The accept button is tinted with the same closeColor as the back icon.
        val newColor = uiConfig["closeColor"]?.let { Color.parseColor(it as String) }
            ?: ContextCompat.getColor(requireContext(), R.color.liveness_camerax_primary)
        ViewColorUtils.setTint(newColor, binding.btnAccept)

        //// background color
        val backgroundColor = uiConfig["backgroundColor"] ?: "#FFFFFF"
        // Without the key the background is white.
        binding.root.setBackgroundColor(Color.parseColor(backgroundColor as String))



        //// font
        val fontFamily = uiConfig["font"] ?: ""
        // Only a non-empty font entry, the path of a font asset, triggers loading. Any failure is
        // swallowed and the default typefaces stay.
        if (fontFamily.toString().length > 0)
        {
            try
            {
                // The config value is a path inside the app's assets folder.
                val typeface = Typeface.createFromAsset(resources.assets, fontFamily.toString())
                binding.toolbarText.typeface = typeface
                binding.txtSub.typeface = typeface
                binding.txtRequestAccess.typeface = typeface
                binding.btnAccept.typeface = typeface
            }
            catch (_: Exception)
            {

            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as PermissionCallback
    }

    /* Listeners */
    private fun onRequestClick(view: View) {
        // The result is delivered to onPermissionResult through the launcher's callback.
        permissionLauncher.launch(cameraPermission)
    }

    private fun onCancelClick(view: View) {
        // The cancel is reported before the activity closes.
        errorChannel.onError(LivenessCameraXException.UserCanceledException())
        requireActivity().finish()
    }

    private fun onPermissionResult(isGranted: Boolean?) {
        // A null result counts as denied.
        val granted = SdkUtils.booleanOrFalse(isGranted)
        val rootView = view
        if (granted) {
            listener?.onResult(true)
        } else {
            // PermissionUtils.shouldShowRationale chooses only the message. Both branches report
            // PermissionDenied and pass false to the listener.
            val snackBar = when (
                PermissionUtils.shouldShowRationale(
                    requireActivity(),
                    cameraPermission
                )
            ) {
                true -> Snackbar.make(
                    rootView!!,
                    rootView.resources.getString(R.string.liveness_camerax_message_permission_denied),
                    Snackbar.LENGTH_LONG
                ).also {
                    errorChannel.onError(LivenessCameraXException.PermissionDenied())
                    listener?.onResult(false)
                }
                false -> Snackbar.make(
                    rootView!!,
                    rootView.resources.getString(R.string.liveness_camerax_message_permission_unknown),
                    Snackbar.LENGTH_LONG
                ).also {
                    errorChannel.onError(LivenessCameraXException.PermissionDenied())
                    listener?.onResult(false)
                }
            }
            // Finishing is requested first, then the snackbar is shown on the fragment's view.
            requireActivity().finish()
            snackBar.show()
        }
    }

    companion object
}

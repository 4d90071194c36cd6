/*
 * Shows a bottom-sheet dialog for NFC scanning that switches between a scanning GIF and an error
 * icon, each with an HTML message. onCreateView inflates the layout and stores the views in
 * lateinit fields, and onViewCreated then styles the message and cancel button from
 * ThemeColors.resolver. showScanning and showError can be called from any thread because they move
 * onto the UI thread of Helpers.getActivity() before touching the views. They must still run only
 * after onCreateView has set those fields.
 */
package vng.com.vn.trueid

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import pl.droidsonroids.gif.GifImageView
import vng.com.vn.trueid.utils.Helpers

class NfcBottomSheet : BottomSheetDialogFragment() {
	
	lateinit var title: TextView
	lateinit var message: TextView
	lateinit var btnCancel: AppCompatButton
	lateinit var icScan: GifImageView
	lateinit var icError: AppCompatImageView
	
	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val dialog = super.onCreateDialog(savedInstanceState)
		// Combines immersive-sticky, fullscreen and hide-navigation flags so the dialog window
		// shows without system bars.
		dialog.window?.decorView?.systemUiVisibility =
			View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LOW_PROFILE
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			dialog.window?.run {
				val dm = DisplayMetrics().also { windowManager.defaultDisplay.getMetrics(it) }
				// On API 27 and above, the window background has two layers: an empty
				// GradientDrawable and a white rectangle. The white layer's top inset equals the
				// display height from getMetrics, so only the window area below that height is
				// painted white.
				setBackgroundDrawable(LayerDrawable(arrayOf<Drawable>(GradientDrawable(), GradientDrawable().apply {
					shape = GradientDrawable.RECTANGLE
					setColor(Color.WHITE)
				})).apply {
					setLayerInset(1, 0, dm.heightPixels, 0, 0)
				})
			}
		}
		return dialog
	}
	
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.trueid_bottom_sheet_nfc, container, false)
		title = view.findViewById<TextView>(R.id.trueid_bottom_sheet_nfc_title)
		message = view.findViewById<TextView>(R.id.trueid_bottom_sheet_nfc_message)
		btnCancel = view.findViewById<AppCompatButton>(R.id.trueid_bottom_sheet_nfc_btn_cancel)
		icScan = view.findViewById(R.id.icScan)
		icError = view.findViewById(R.id.icAlert)
		// Cancel only dismisses the sheet; it fires no other callback.
		btnCancel.setOnClickListener { dismiss() }
		
		view.setBackgroundResource(R.drawable.trueid_bottm_sheet_rounded_bg)
		return view
	}
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		
		message.applyConfiguredFont()
		
		val resolver = ThemeColors.resolver
		message.setTextColor(resolver.textColor)
		
		// Outlined style: a 1-pixel stroke and the text both use secondaryColor, and the corner
		// rounding comes from borderRadius.
		btnCancel.setBackground(GradientDrawable().apply {
			cornerRadius = resolver.borderRadius
			setStroke(1, resolver.secondaryColor)
		})
		btnCancel.setTextColor(resolver.secondaryColor)
	}
	
	override fun getTheme(): Int {
		return R.style.NoBackgroundDialogTheme
	}
	
	fun showScanning(str: String) {
		Helpers.getActivity().runOnUiThread { applyScanState(str) }
	}
	
	fun showError(str: String) {
		Helpers.getActivity().runOnUiThread { applyErrorState(str) }
	}
	
	/**
	 * The two icons are kept mutually exclusive, and str goes through setHtmlText, so it may carry
	 * markup.
	 */
	private fun applyScanState(str: String) {
		icError.visibility = View.GONE
		icScan.visibility = View.VISIBLE
		message.setHtmlText(str)
	}
	
	private fun applyErrorState(str: String) {
		icError.visibility = View.VISIBLE
		icScan.visibility = View.GONE
		message.setHtmlText(str)
	}
}

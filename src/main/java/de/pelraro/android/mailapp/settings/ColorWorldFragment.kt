/*
 * Lets the user preview and pick a theme style: a sample mail list read from a JSON asset is drawn
 * in the chosen style, and the toolbar, background image and button text colors follow it. The
 * view model holds the current style name and calls setColorWorld through a callback when the
 * style changes, so the preview updates without rebuilding the view. Saving stores the style name
 * under a per-account preference key, asks the shared view model to reload that account's colors
 * and leaves the screen. Paid styles first need a network connection, and while lock images are
 * shown they lead to a premium dialog instead of saving.
 */
package de.pelraro.android.mailapp.settings

import android.app.AlertDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ContextThemeWrapper
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonParser
import de.pelraro.android.mailapp.R
import de.pelraro.android.mailapp.account.AccountDetails
import de.pelraro.android.mailapp.app.MailApp
import de.pelraro.android.mailapp.app.MailDeFragment
import de.pelraro.android.mailapp.app.MyLog
import de.pelraro.android.mailapp.databinding.FragmentColorWorldBinding
import de.pelraro.android.mailapp.navigation.NavigationState
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class ColorWorldFragment : MailDeFragment() {

    private lateinit var vm: ColorWorldViewModel
    private lateinit var binding: FragmentColorWorldBinding

    private lateinit var mAdapter: DummyAdapter


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        vm = ViewModelProvider(this).get(ColorWorldViewModel::class.java)
        binding = FragmentColorWorldBinding.inflate(inflater, container, false)
        binding.vm = vm

        // Once this is set, each style change in the view model restyles this fragment through the
        // same path used for the first display below.
        vm.setStyleCallback = {
            this@ColorWorldFragment.setColorWorld(it)
        }

        // Must run before setColorWorld, which passes the theme to mAdapter, a lateinit field that
        // is assigned only inside initDummyList.
        initDummyList()
        setColorWorld(vm.currentStyleName.get()!!)


        binding.btnCancel.setOnClickListener {
            MyLog.d("ColorWorldFragment", "btnCancel clicked")
            requireActivity().onBackPressed()
        }

        binding.btnSave.setOnClickListener {
            MyLog.d("ColorWorldFragment", "btnSave clicked")
            // Free styles are saved at once, with no network or premium check. For paid styles the
            // checks run in order: offline shows the no-connection dialog, locked shows the
            // premium dialog, and anything else saves.
            if (ThemeManager.isFreeTheme(vm.currentStyleName.get()!!)) {
                saveTheme()
            } else if (!MailApp.isNetworkAvailable()) {
                // no network, cannot change the theme
                MailApp.showNoConnectionDialog(requireActivity())

            } else if (vm.showLockImages.get()) {
                openDisabledFeaturesDialog()

            } else {
                saveTheme()
            }

        }

        return binding.root
    }


    private fun setColorWorld(styleName: String) {
        val style = ThemeManager.getStyle(styleName)
        val contextThemeWrapper = ContextThemeWrapper(requireActivity(), style)
        val theme = contextThemeWrapper.theme

        //set color world data
        mAdapter.setTheme(theme)

        // actionbarBackground
        val attrs = theme.obtainStyledAttributes(intArrayOf(R.attr.actionbarBackground, R.attr.colorworld_background, R.attr.buttonTextColor))
        // Indices 0, 1 and 2 follow the order of the attribute array above. The second argument is
        // the fallback used when the style does not define that attribute.
        var drawableResource = attrs.getResourceId(0, R.drawable.button_default_enabled)
        binding.toolbar.setBackgroundResource(drawableResource)

        // colorworld_background
        drawableResource = attrs.getResourceId(1, R.drawable.background_weiss)
        binding.ivColorworldBackground.setImageResource(drawableResource)


        // buttonTextColor
        binding.btnSave.setTextColor(attrs.getInt(2, 0))
        // With a default of 0, both buttons get a fully transparent color if the style lacks
        // buttonTextColor.
        binding.btnCancel.setTextColor(attrs.getInt(2, 0))

        // Releases the TypedArray, so it must not be read after this call.
        attrs.recycle()
    }


    private fun saveTheme() {
        val prefs = MailApp.getInstance().prefs

        val accountDetails = AccountDetails.getSelectedAccount()
        val md5 = accountDetails?.mailMd5

        // With no selected account or an empty hash, nothing is stored, yet the reload and the
        // closing below still run. For a hash abc, the key becomes abc@theme.
        if (!TextUtils.isEmpty(md5)) {
            // save the selected theme for the selected email address
            prefs.edit().putString("$md5@theme", vm.currentStyleName.get()).apply()
        }

        // reload the color world of the selected account
        mvm.loadColorWorld(AccountDetails.getSelectedAccount())

        // close the fragment
        requireActivity().onBackPressed()
    }

    private fun openDisabledFeaturesDialog() {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setMessage(MailApp.get(R.string.colorworld_only_premium))
        builder.setCancelable(false) // disable backbutton

        // A null listener means this button only dismisses the dialog.
        builder.setNegativeButton(MailApp.get(R.string.buy_premium_dialog_button_back), null)

        // no "buy premium" button when the mail_ch flag is set
        if (!resources.getBoolean(R.bool.mail_ch)) {
            builder.setPositiveButton(MailApp.get(R.string.buy_premium_dialog_title)) { _, _ ->
                nav.navigate(NavigationState.BILLING)
            }
        }
        builder.create().show()
    }

    private fun initDummyList() {
        try {
            val inStream = requireActivity().assets.open(getString(R.string.colorworld_dummy_file))

            val inputStreamReader = InputStreamReader(inStream)
            //Create a new StringBuilder
            val sb = StringBuilder()
            //Created a BufferedReader to read the content of the file.
            val br = BufferedReader(inputStreamReader)
            //Created a receive String
            var receiveString: String? = br.readLine()
            //Added lines to string builder as long as there are lines to be read
            while (receiveString != null) {
                // Lines are joined without separators. JSON parsing accepts this because line
                // breaks outside strings are only whitespace.
                sb.append(receiveString)
                receiveString = br.readLine()
            }
            br.close()
            val content = sb.toString()
            // The top level of the asset must be a JSON array, and the whole array is passed to
            // DummyAdapter.
            val jsonArray = JsonParser().parse(content).asJsonArray

            // The list starts in the currently selected style, and later changes reach the adapter
            // through setColorWorld.
            val style = ThemeManager.getStyle(vm.currentStyleName.get())
            val contextThemeWrapper = ContextThemeWrapper(requireActivity(), style)
            val theme = contextThemeWrapper.theme

            mAdapter = DummyAdapter(jsonArray, theme)
            binding.mailList.adapter = mAdapter


        } catch (ioException: IOException) {
            // A read failure is only printed, so mAdapter and the list adapter stay unset.
            ioException.printStackTrace()
        }
    }
}

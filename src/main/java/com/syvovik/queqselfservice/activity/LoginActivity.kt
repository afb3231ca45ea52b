/*
 * Runs the sign-in screen: when sharedPref already holds a user token it goes straight to
 * QueueActivity, otherwise it sets up the login form, a hidden server-mode switch and a language
 * picker. A login goes through a ServiceListener whose process step calls Service.reqLogin and
 * whose completion step stores the tokens and login data in sharedPref before opening the queue
 * screen. The language picker fetches the server's language list, keeps the entries whose codes
 * appear in sharedPref.languageInDevice(), and shows them in a bottom sheet. Picking one
 * re-applies the locale and reloads the form's texts.
 */
package com.syvovik.queqselfservice.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup

import com.alvalix.service.CheckResult
import com.alvalix.service.ServiceListener
import com.alvalix.service.TokenException
import com.google.gson.Gson
import com.syvovik.adapter.LanguageAdapter
import com.syvovik.customui.ButtonCustomRSU
import com.syvovik.datamodel.M_ListLanguage
import com.syvovik.datamodel.M_Login
import com.syvovik.datamodel.M_ResponseReqLanguage
import com.syvovik.helper.Service
import com.syvovik.queqselfservice.R
import kotlinx.android.synthetic.main.activity_login2.*

import java.util.Locale
import kotlin.properties.Delegates

@SuppressLint("Registered")
class LoginActivity : QueQActivity() {
    private val TAG = "LoginActivity"

    /**
     * Delegates.notNull makes a read before the first assignment throw IllegalStateException; both
     * fields are assigned only in bottomSheetLanguage, and each call there replaces them with a
     * new dialog and adapter.
     */
    private var languageAdapter: LanguageAdapter by Delegates.notNull()
    private var bottomSheetDialog: BottomSheetDialog by Delegates.notNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login2)


        if (isStoragePermissionGranted()) {
            // A null or empty stored token counts as signed out, so the form is built and the
            // saved language applied; any other token skips the form, and the early return keeps
            // the rest of onCreate from running after finish.
            if (sharedPref.userToken == null || sharedPref.userToken == "") {
                init()
                applyLanguage(sharedPref.languageCode)
            } else {
                startMain()
                return
            }
        } else {
            if (sharedPref.userToken == null || sharedPref.userToken == "") {
                init()
                applyLanguage(sharedPref.languageCode)
            } else {
                startMain()
                return
            }
        }
    }

    override fun init() {
        super.init()

        textLang.text = sharedPref.languageName

        // The raw text of the three fields is sent as typed; the pincode field becomes the board
        // token.
        btLogin2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                reqLogin(
                    login_name = etUsername2.text.toString(), password = etPassword2.text.toString(),
                    board_token = etPincode2.text.toString()
                )
            }
        })

        ivLogoQueue2.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                val dialog = Dialog(this@LoginActivity)
                dialog.setContentView(R.layout.dialog_select_server)

                val btSelect = dialog.findViewById<ButtonCustomRSU>(R.id.btSelect)
                val rgServer = dialog.findViewById<RadioGroup>(R.id.rgServer)
                // The dialog opens with the current mode preselected: the first radio button for
                // "DEMO", the second for any other stored value.
                if (sharedPref.serverMode == "DEMO") {
                    (rgServer.getChildAt(0) as RadioButton).isChecked = true
                } else {
                    (rgServer.getChildAt(1) as RadioButton).isChecked = true
                }

                btSelect.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Only the rbDemo button writes "DEMO"; every other choice writes
                        // "PRODUCTION", and the version label is refreshed at once so the new mode
                        // shows without reopening the screen.
                        if (rgServer.checkedRadioButtonId == R.id.rbDemo) {
                            sharedPref.insertServerMode("DEMO")
                        } else {
                            sharedPref.insertServerMode("PRODUCTION")
                        }
                        setTextVersion()
                        dialog.dismiss()
                    }

                })
                dialog.show()
                // Returning false leaves the long press unconsumed, so the view still goes on to
                // treat the release as a normal click.
                return false
            }


        })
        setTextVersion()

        lineSelectLanguage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                connectApiReqLanguage()
            }
        })

    }

    /*
return M_Login? Set ServiceListener to Generic M_Login
 */
    private fun reqLogin(login_name: String, password: String, board_token: String) {
        val loginServiceListener = ServiceListener<M_Login>(this)
        loginServiceListener.setTaskListener(object : ServiceListener.OnTaskExecute<M_Login> {

            override fun onTaskStart() {
            }

            override fun onTaskProcess(): M_Login? {
                return Service.reqLogin(
                    login_name,
                    password,
                    board_token, this@LoginActivity
                )
            }

            override fun onTaskComplete(result: M_Login?) {
                if (result != null) {
                    try {
                        // CheckResult.checkSuccess may throw TokenException, which is only logged,
                        // so the user sees no alert in that case; a null result also ends here
                        // silently.
                        if (CheckResult.checkSuccess(result.result)) {
                            // The login name is kept as the socket token, the pincode as the board
                            // token, and the whole response is serialized to JSON with Gson so
                            // later screens can read the login data back.
                            sharedPref.insertUserTokenSocket(login_name)
                            sharedPref.insertBoardToken(board_token)
                            sharedPref.insertUserToken(result.user_token)
                            sharedPref.insertDataLogin(Gson().toJson(result))
                            startMain()

                        } else {
                            loginServiceListener.showAlert(result.result_desc)
                        }
                    } catch (e: TokenException) {
                        e.printStackTrace()
                    }
                }
            }

        })
        loginServiceListener.connect(null)
    }

    /*
Start QueueActivity and close the login screen
 */
    private fun startMain() {
        val intent = Intent(this@LoginActivity, QueueActivity::class.java)
        bottomActivity(intent, 1001)
        // finish closes the login screen, so pressing back from the queue screen does not return
        // here.
        finish()
    }


    fun setTextVersion() {
        try {
            // The prefix follows the stored server mode, e.g. mode "DEMO" with versionName "2.1"
            // gives "Demo 2.1", while "PRODUCTION" gives "Ver 2.1"; if the package lookup fails
            // the label keeps its previous text.
            tvVersion2.text =
                (if (sharedPref.serverMode == "DEMO") "Demo " else "Ver ") + packageManager.getPackageInfo(
                    packageName,
                    0
                ).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }


    /*
    connect ServiceListener to M_ResponseReqLanguage
     */
    private fun connectApiReqLanguage() {
        val reqLanguage = ServiceListener<M_ResponseReqLanguage>(this@LoginActivity)
        reqLanguage.setTaskListener(object : ServiceListener.OnTaskExecute<M_ResponseReqLanguage> {

            override fun onTaskStart() {

            }

            override fun onTaskProcess(): M_ResponseReqLanguage? {
                return Service.reqLanguage(this@LoginActivity)
            }

            override fun onTaskComplete(result: M_ResponseReqLanguage?) {
                if (result == null) {
                    reqLanguage.showAlert("Result Null")
                } else {
                    try {
                        // A non-success code shows the server's return_message, and a null
                        // response shows a fixed "Result Null" alert, so the picker opens only on
                        // success.
                        if (CheckResult.checkSuccess(result.return_code)) {
                            checkDataLanguage(result)
                        } else {
                            reqLanguage.showAlert(result.return_message)
                        }
                    } catch (e: TokenException) {
                        e.printStackTrace()
                    }
                }
            }


        })
        reqLanguage.connect(null)
    }

    private fun checkDataLanguage(result: M_ResponseReqLanguage) {
        val listLanguageRemove = ArrayList<M_ListLanguage>()    //Array Language ที่ต้องการลบ
        // This is the same list object as result.lstLanguage, not a copy, so the removeAll below
        // also changes the response's list.
        val listLanguage = result.lstLanguage   //Array Language ทั้งหมดจาก SF

        // Example: the server sends en, th, ja and the device list holds en and th; en and th are
        // collected here, ja stays in listLanguage, and the sheet shows en and th.
        for (i in 0 until result.lstLanguage.size) {
            if (sharedPref.languageInDevice().contains(result.lstLanguage[i].language_code)) {
                Log.d("checkDataLanguage", "$i : "+result.lstLanguage[i].language_code)
                listLanguageRemove.add(result.lstLanguage[i])
            }
        }
        listLanguage.removeAll(listLanguageRemove)
        // only the languages found on the device are offered
        bottomSheetLanguage(listLanguageRemove)

    }


    /*
   bottom Sheet Dialog
    */
    private fun bottomSheetLanguage(listLanguage : List<M_ListLanguage>) {
        val bottomSheetView = layoutInflater.inflate(R.layout.bottom_sheet_language, null)
        // A new dialog is built on each request, so tapping the language row again creates a fresh
        // sheet rather than reusing the last one.
        bottomSheetDialog = BottomSheetDialog(this, R.style.AppThemeBottomSheet)
        bottomSheetDialog.setContentView(bottomSheetView)

        val recyclerView = bottomSheetView.findViewById<RecyclerView>(R.id.recyclerLanguage)
        val iconClose = bottomSheetView.findViewById<ImageView>(R.id.closeLang)
        // The click callback reads the language code and name back from sharedPref instead of
        // taking them from the clicked item.
        languageAdapter = LanguageAdapter(sharedPref, this@LoginActivity, listLanguage) {
            //  item click listener
            applyLanguage(sharedPref.languageCode)
            textLang.text = sharedPref.languageName
            // Views already on screen keep the strings they were given, so their texts are
            // reloaded after the locale changes.
            setText()

            bottomSheetDialog.cancel()
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = languageAdapter
        bottomSheetDialog.show()

        iconClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                bottomSheetDialog.cancel()
            }
        })

    }


    private fun applyLanguage(lang: String) {
        val myLocale: Locale
        // "zh-Hant" maps to Chinese with Taiwan's country code; any other code is used as a bare
        // language, e.g. "th" becomes Locale("th") with no country.
        when (lang) {
            "zh-Hant" -> myLocale = Locale("zh", Locale.TAIWAN.country)
            else -> myLocale = Locale(lang)
        }
        val res = resources
        val conf = res.configuration
        conf.setLocale(myLocale)
        // Updating the resources' configuration makes later getString calls return the new
        // language; it does not redraw text already set on views.
        res.updateConfiguration(conf, res.displayMetrics)
        Log.d("setDefaultLanguage : ", "" + lang)
    }


    private fun setText() {
        etUsername2.hint = resources.getString(R.string.text_username)
        etPassword2.hint = resources.getString(R.string.text_password)
        etPincode2.hint = resources.getString(R.string.text_pincode)
        btLogin2.text = resources.getString(R.string.text_login)
    }


    override fun onResume() {
        super.onResume()

    }

}

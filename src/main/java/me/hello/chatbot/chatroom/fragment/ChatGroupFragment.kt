/*
 * Shows the chat rooms stored in the local chat database as a list that is refreshed from the
 * database every second while the fragment is resumed and can be filtered by a search box.
 * Clicking a room asks the hosting ChatActivity to open it. Toolbar buttons open other screens,
 * store pages, share and email choosers and menu dialogs. The AI entry fetches a KotRes through a
 * Retrofit BaseApi, shows a preloaded interstitial ad if one is ready, and then starts
 * GptActivity. All coroutines share one scope whose children onStop cancels; currentDialogs is the
 * unfiltered list that updateDialogs rebuilds and that the search filter reads.
 */
package me.hello.chatbot.chatroom.fragment

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.gson.GsonBuilder

import ir.milanor.androidloadingfragment.LoadingFragment

import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.hello.chatbot.R
import me.hello.chatbot.OnBoardingActivity
import me.hello.chatbot.OpenChatApp
import me.hello.chatbot.ad.AdKey
import me.hello.chatbot.ad.ReviewDialogFragment
import me.hello.chatbot.alarm.AlarmMainActivity
import me.hello.chatbot.allmsg.NotiMainActivity
import me.hello.chatbot.analyze.ChatBotAnalyzeActivity
import me.hello.chatbot.analyzedetail.AnalyzeDetailMainActivity
import me.hello.chatbot.base.BaseApi
import me.hello.chatbot.billing.BillingActivity
import me.hello.chatbot.chatroom.ChatActivity
import me.hello.chatbot.chatroom.GROUP_TYPE
import me.hello.chatbot.chatroom.SEND_GROUP_KATALK
import me.hello.chatbot.chatroom.reply.ReplySettingActivity
import me.hello.chatbot.chatutils.commons.ImageLoader
import me.hello.chatbot.chatutils.dialogs.DialogsList
import me.hello.chatbot.chatutils.dialogs.DialogsListAdapter
import me.hello.chatbot.data.Dialog
import me.hello.chatbot.data.KotRes
import me.hello.chatbot.data.Message
import me.hello.chatbot.data.User
import me.hello.chatbot.extensions.getImageRes
import me.hello.chatbot.extensions.hideKeyboard
import me.hello.chatbot.extensions.isFreeApp
import me.hello.chatbot.extensions.openKeyboard
import me.hello.chatbot.gpt.CONNECTION_TIMEOUT
import me.hello.chatbot.gpt.CacheOperator
import me.hello.chatbot.gpt.GptActivity
import me.hello.chatbot.guide.GuideActivity
import me.hello.chatbot.opensource.OpenSourceActivity
import me.hello.chatbot.persistence.ChattingDatabase
import me.hello.chatbot.persistence.chat.DialogData
import me.hello.chatbot.setting.SettingActivity
import me.hello.chatbot.theme.ThemeMainActivity
import me.hello.chatbot.util.getAppType
import me.hello.chatbot.util.sendLogEvent
import me.hello.chatbot.util.startTimer
import me.hello.chatbot.util.SharedHelper
import me.hello.chatbot.util.ktil

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Must be hosted by a ChatActivity inside an OpenChatApp application: onCreate and the room and
 * group-button clicks cast to these types and throw ClassCastException otherwise.
 */
class ChatGroupFragment : Fragment() {

    /**
     * Unfiltered room list. With empty search text the adapter is handed this list itself;
     * otherwise it gets a filtered copy from getFilteredGroup.
     */
    internal val currentDialogs: MutableList<Dialog> = mutableListOf()
    lateinit var dialogsAdapter: DialogsListAdapter<Dialog>
    /**
     * Assigned in onCreate, which runs before onViewCreated, so it is already set when initAdapter
     * passes it to the adapter.
     */
    var imageLoader: ImageLoader? = null
    lateinit var chattingDatabase: ChattingDatabase
    private lateinit var aiTextLayout: LinearLayout
    private lateinit var katalkThemeButtonLayout: LinearLayout
    private lateinit var closeImageView: ImageView
    private lateinit var sleepSoundLayout: RelativeLayout
    private lateinit var sleepSoundLandingLayout: RelativeLayout
    private lateinit var proTextLayout: TextView
    /**
     * Holds one loaded ad until it is shown. Both showAd callbacks set it back to null, so each
     * loaded ad is shown at most once.
     */
    private var mInterstitialAd: InterstitialAd? = null
    private var mAdIsLoading: Boolean = false

    /**
     * A SupervisorJob keeps one failing child from cancelling the scope. onStop cancels only the
     * children, so the scope still works when onResume launches again.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Created once per fragment instance, so each click on reviewImageView shows or dismisses the
     * same dialog object.
     */
    val reviewDialogFragment = ReviewDialogFragment.newInstance().apply {
        setOnClickListener(object : ReviewDialogFragment.OnClickListener {
            override fun onClickReview() {
                clickReview()
            }

            override fun onClickShare() {
                clickShare()
            }
        })
    }

    /**
     * Only loadResourceService installs this handler. An uncaught failure from that fetch is
     * swallowed here after the loading dialog is hidden, so GptActivity is not started.
     */
    private val defaultExceptionHandler = CoroutineExceptionHandler { _, _ ->
        scope.launch(Dispatchers.Main) {
            hideLoading()
        }
    }

    /**
     * Builds a plain-text share made of the app name, a localized message and a Play Store link
     * built from the package name, and shows it through a chooser.
     */
    private fun clickShare() {
        val appPackageName = activity?.packageName
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        val appName = getString(R.string.appname)
        val share = getString(R.string.feel_free_message)
        shareIntent.putExtra(
            Intent.EXTRA_TEXT,
            "$appName $share \nhttps://play.google.com/store/apps/details?id=$appPackageName"
        )
        startActivity(Intent.createChooser(shareIntent, getString(R.string.text_share)))
    }

    /**
     * Tries the market: scheme first. If no installed app handles it, the
     * ActivityNotFoundException falls back to the https store page for the same package.
     */
    private fun clickReview() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity?.packageName}")))
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${activity?.packageName}")
                )
            )
        }
    }

    /**
     * The polling is launched in scope so that onStop's cancelChildren can cancel it. Each resume
     * launches a new poll.
     */
    override fun onResume() {
        super.onResume()
        scope.launch {
            startTimer(1000L, 1000L) {
                updateDialogs()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires an attached activity whose application is OpenChatApp; otherwise the non-null
        // cast throws.
        chattingDatabase = (activity?.application as OpenChatApp).chattingDatabase

        // A null or empty url leaves the ImageView unchanged. A url containing "ic_action_" is
        // treated as a drawable name and resolved through getImageRes (getTextDialog uses
        // "ic_action_person_outline" this way). Anything else is passed to Glide as a url.
        imageLoader = object : ImageLoader {
            override fun loadImage(imageView: ImageView, url: String?, payload: Any?) {
                when {
                    url.isNullOrEmpty() -> return
                    url.contains("ic_action_") -> {
                        Glide.with(imageView.context).load(getImageRes(url, imageView.context)).into(imageView)
                    }
                    else -> Glide.with(imageView.context).load(url).into(imageView)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only the value "line" selects the line layout. Any other value, including null when
        // there is no container, selects the katalk layout, which is the only one whose views the
        // else branch of onViewCreated looks up.
        val appType = container?.context?.let { getAppType(it) }
        return when (appType) {
            "line" -> {
                inflater.inflate(
                    R.layout.fragment_line_chat_group,
                    container,
                    false
                )
            }
            else -> {
                inflater.inflate(
                    R.layout.fragment_katalk_chat_group,
                    container,
                    false
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs first because initAdapter itself calls requireView to attach the adapter to
        // dialogsList.
        initAdapter(view.context)
        proTextLayout = view.findViewById(R.id.proTextView)
        proTextLayout.setOnClickListener {
            startActivity(Intent(it.context, BillingActivity::class.java))
        }
        // In the line branch the lateinit fields katalkThemeButtonLayout, aiTextLayout,
        // sleepSoundLayout and closeImageView are never assigned, so code on that path must not
        // read them.
        when (getAppType(view.context)) {
            "line" -> requireView().findViewById<TextView>(R.id.appNameTextView).text =
                getString(R.string.line_appname)
            else -> {
                katalkThemeButtonLayout = view.findViewById(R.id.katalkThemeButtonLayout)
                aiTextLayout = view.findViewById(R.id.aiTextLayout)
                sleepSoundLayout = view.findViewById(R.id.sleepSoundLayout)
                aiTextLayout.setOnClickListener {
                    // The base URL is decoded at click time using CacheOperator.clearCacheKey,
                    // unless a setting points it elsewhere. Retrofit's baseUrl rejects a URL that
                    // does not end in '/'.
                    loadResourceService(
                        SharedHelper.getServiceUrl("gpt_config_url", "").ifEmpty {
                            ktil.d(
                                "ewEGmZX6g5NS0S8NZ4MIHLTFFacK2oWGUCiYHChx3frbt++AwvZ3LWiSTaoQ+IMJ",
                                CacheOperator.clearCacheKey
                            )
                        }
                    )
                }
                requireView().findViewById<TextView>(R.id.alarmButton).setOnClickListener {
                    AlarmMainActivity.startActivity(it.context)
                }
                katalkThemeButtonLayout.setOnClickListener {
                    startActivity(Intent(it.context, ThemeMainActivity::class.java))
                }
                requireView().findViewById<TextView>(R.id.analyzeDetailButton)
                    .setOnClickListener {
                        AnalyzeDetailMainActivity.start(it.context)
                    }

                // The closed flag is persisted, so once the banner is closed it stays hidden every
                // time this view is created.
                if (SharedHelper.is_sleep_recommend_closed()) {
                    sleepSoundLayout.visibility = View.GONE
                }

                view.findViewById<TextView>(R.id.allAlarmButton).setOnClickListener {
                    NotiMainActivity.startActivity(it.context)
                }

                closeImageView = view.findViewById(R.id.closeImageView)
                closeImageView.setOnClickListener {
                    SharedHelper.set_is_sleep_recommend_closed()
                    sleepSoundLayout.visibility = View.GONE
                }
            }
        }
        // This lookup and every one after the when run for both layouts, so both layouts must
        // contain these ids, or findViewById returns null and the non-null use throws.
        sleepSoundLandingLayout = view.findViewById(R.id.sleepSoundLandingLayout)
        sleepSoundLandingLayout.setOnClickListener {
            // Title and message are fixed in code, not string resources. OK leads to
            // goToSleepSound and back only dismisses.
            val dialog = MaterialDialog(it.context)
            dialog.title(text = "すぐにお会いしましょう。")
            dialog.message(text = "* より速い睡眠\n* 快適さとリラクゼーションと安定\n* 睡眠に役立つプレミアムサウンド\n* 呼吸法と瞑想機能\n\n睡眠サウンドプレイストアに移動します。")
            dialog.positiveButton(text = "OK", click = {
                goToSleepSound()
            })
            dialog.negativeButton(text = "back", click = {
                dialog.dismiss()
            })
            dialog.show()
        }
        requireView().findViewById<ImageView>(R.id.helperImageView).setOnClickListener {
            startActivity(Intent(it.context, GuideActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.dialogShowHistoryButton).setOnClickListener {
            ReplySettingActivity.start(it.context, GROUP_TYPE, "")
        }
        requireView().findViewById<ImageView>(R.id.searchImageView).setOnClickListener {
            // Toggles the search box. Hiding clears focus and closes the keyboard but leaves the
            // typed text, so the filtered list stays in place; showing requests focus before
            // opening the keyboard.
            if (requireView().findViewById<FrameLayout>(R.id.searchLayout).visibility == View.VISIBLE) {
                requireView().findViewById<EditText>(R.id.searchEditText).clearFocus()
                requireView().findViewById<FrameLayout>(R.id.searchLayout).visibility =
                    View.GONE
                activity?.let { activity ->
                    hideKeyboard(
                        activity,
                        requireView().findViewById(R.id.searchEditText)
                    )
                }
            } else {
                requireView().findViewById<FrameLayout>(R.id.searchLayout).visibility =
                    View.VISIBLE
                requireView().findViewById<EditText>(R.id.searchEditText).requestFocus()
                activity?.let { activity ->
                    openKeyboard(
                        activity,
                        requireView().findViewById(R.id.searchEditText)
                    )
                }
            }
        }
        requireView().findViewById<TextView>(R.id.helperGuideView).setOnClickListener {
            startActivity(Intent(it.context, GuideActivity::class.java))
        }
        // setText("") fires onTextChanged with empty text, which puts the full currentDialogs back
        // into the adapter before the box is hidden.
        requireView().findViewById<ImageView>(R.id.searchDeleteImageView).setOnClickListener {
            requireView().findViewById<EditText>(R.id.searchEditText).setText("")
            requireView().findViewById<EditText>(R.id.searchEditText).clearFocus()
            requireView().findViewById<FrameLayout>(R.id.searchLayout).visibility = View.GONE
            activity?.let { activity ->
                hideKeyboard(
                    activity,
                    requireView().findViewById(R.id.searchEditText)
                )
            }
        }
        requireView().findViewById<TextView>(R.id.analyzeButton).setOnClickListener {
            ChatBotAnalyzeActivity.start(it.context)
        }
        // Opens the room through the host activity with SEND_GROUP_KATALK as the room name, the
        // same call a room click makes with a room's dialogName.
        requireView().findViewById<TextView>(R.id.groupKatalkButton).setOnClickListener {
            activity?.let { activity ->
                (activity as ChatActivity).addChatInRoomFragment(SEND_GROUP_KATALK)
                hideKeyboard(
                    activity,
                    requireView().findViewById(R.id.searchEditText),
                )
            }
        }
        requireView().findViewById<EditText>(R.id.searchEditText).addTextChangedListener(object :
            TextWatcher {
            // Recomputes the shown list on every edit: empty text restores currentDialogs, and any
            // other text shows getFilteredGroup's matches.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrEmpty()) {
                    dialogsAdapter.setItems(currentDialogs)
                } else {
                    dialogsAdapter.setItems(getFilteredGroup(s.toString()))
                }
                dialogsAdapter.notifyDataSetChanged()
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })
        // Toggles the shared review dialog. Any exception from show or dismiss is caught and
        // ignored.
        requireView().findViewById<ImageView>(R.id.reviewImageView).setOnClickListener {
            try {
                if (reviewDialogFragment.isShowing) {
                    reviewDialogFragment.dismiss()
                } else {
                    reviewDialogFragment.show(parentFragmentManager, "review_dialog")
                }
            } catch (e: Exception) {

            }
        }
        // The order of this list is the index the selection callback below checks: 0 for selected
        // delete, 1 for delete all.
        val list = listOf(
            getString(R.string.fab_delete_selection),
            getString(R.string.fab_delete_all)
        )
        requireView().findViewById<ImageView>(R.id.mainFab).setOnClickListener {
            val context = it.context
            val dialog = MaterialDialog(context)
            dialog.cornerRadius(15f)
            // Index 0 shows (or hides) the delete button of each room, index 1 deletes all.
            dialog.listItems(items = list, selection = { _, index, _ ->
                if (index == 0) {
                    dialogsAdapter.setIsDeleteButtonShown()
                    dialogsAdapter.notifyDataSetChanged()
                }
                if (index == 1) {
                    deleteAll(context)
                }
                dialog.dismiss()
            })
            dialog.show()
        }
        // Called once per created view. Because a shown ad is cleared in showAd, at most one
        // interstitial is ready until the view is created again.
        loadInterstitialAd()
        // The positions here must stay in step with the when below: 0 billing, 1 guide, 2 email, 3
        // setting, 4 open source.
        val settingItems = listOf(
            getString(R.string.text_noads),
            getString(R.string.menu_faq),
            getString(R.string.menu_email),
            getString(R.string.menu_setting),
            getString(R.string.menu_opensource)
        )
        requireView().findViewById<ImageView>(R.id.settingImageView).setOnClickListener {
            val dialog = MaterialDialog(it.context)
            dialog.title(text = getString(R.string.chat_group_guide))
            dialog.cornerRadius(15f)
            dialog.listItems(items = settingItems, selection = { _, index, _ ->
                when (index) {
                    0 -> startActivity(Intent(it.context, BillingActivity::class.java))
                    1 -> startActivity(Intent(it.context, GuideActivity::class.java))
                    2 -> sendEmail()
                    3 -> clickSetting()
                    4 -> startActivity(Intent(it.context, OpenSourceActivity::class.java))
                }
            })
            dialog.show()
        }
    }

    /**
     * The analytics event is logged only when the application is OpenChatApp. The store page is
     * then opened with the same market-then-https fallback as clickReview.
     */
    private fun goToSleepSound() {
        val firebaseAnalytics = run {
            val app = activity?.application
            when (app is OpenChatApp) {
                true -> {
                    app.firebaseAnalytics
                }
                else -> {
                    null
                }
            }
        }
        if (firebaseAnalytics != null) {
            sendLogEvent(firebaseAnalytics, "gotosleep", "sound")
        }
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + "go.bed.sleepsound")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                        (
                                "https://play.google.com/store/apps/details?id=" + "go.bed.sleepsound")
                    )
                )
            )
        }
    }

    /**
     * Builds a new OkHttp client and Retrofit instance on each call, with CONNECTION_TIMEOUT
     * (milliseconds) for connect, read and write and a lenient Gson converter. The fetch runs on
     * IO, and the result is handed to showAd on Main.
     */
    fun loadResourceService(url: String) {
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
            .writeTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
            .build()

        okHttpClient.let {
            val retrofit = Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
                .client(it)
                .build()
            val api = retrofit.create(BaseApi::class.java)
            // The loading dialog is hidden on both paths: after a successful fetch below, or by
            // defaultExceptionHandler if baseApi throws.
            showLoading()
            scope.launch(Dispatchers.IO + defaultExceptionHandler) {
                val result = api.baseApi()
                withContext(Dispatchers.Main) {
                    hideLoading()
                    showAd(result)
                }
            }
        }
    }

    /**
     * Loads only when SharedHelper.canShowAd(1) allows it and isFreeApp is true. On failure
     * mInterstitialAd stays null, so showAd goes straight to goToGpt.
     */
    private fun loadInterstitialAd() {
        if (SharedHelper.canShowAd(1)) {
            if (isFreeApp()) {
                context?.let {
                    InterstitialAd.load(it, "ca-app-pub-0000000000000000/0000000000", AdKey.getAdRequest(), object : InterstitialAdLoadCallback() {
                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            mInterstitialAd = null
                            mAdIsLoading = false
                        }

                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            mInterstitialAd = interstitialAd
                            mAdIsLoading = false
                        }

                    })
                }
            }
        }
    }

    /**
     * With a loaded ad, starting GptActivity is deferred until the ad is dismissed or fails to
     * show. Without one, it starts at once.
     */
    private fun showAd(result: KotRes) {
        if (mInterstitialAd != null) {
            mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    mInterstitialAd = null
                    goToGpt(result)
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    mInterstitialAd = null
                    goToGpt(result)
                }

                override fun onAdShowedFullScreenContent() {

                }
            }
            activity?.let { mInterstitialAd?.show(it) }
        } else {
            goToGpt(result)
        }
    }

    /**
     * Posts the start 300 ms later on the main looper. context is read only when the post runs, so
     * nothing starts if the fragment is detached by then.
     */
    fun goToGpt(result: KotRes) {
        Handler(Looper.getMainLooper()).postDelayed({
            context?.let {
                GptActivity.start(it, result)
            }
        }, 300)
    }

    /**
     * showLoading and hideLoading each call LoadingFragment.getInstance, so hideLoading closes the
     * dialog only if getInstance returns the instance that was shown.
     */
    private fun showLoading() {
        val loadingFragment = LoadingFragment.getInstance()
        loadingFragment.show(parentFragmentManager, "TAG")
    }

    private fun hideLoading() {
        val loadingFragment = LoadingFragment.getInstance()
        loadingFragment.dismissDialog()
    }

    /**
     * Case-sensitive substring match on dialogName: "Fam" matches "Family" but "fam" does not. An
     * empty text matches every room.
     */
    internal fun getFilteredGroup(text: String): List<Dialog> {
        return currentDialogs.filter { dialog ->
            dialog.dialogName.contains(text)
        }
    }

    /**
     * Opens a chooser for a message/rfc822 intent. The subject is appname and send_email joined
     * with no separator.
     */
    fun sendEmail() {
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "message/rfc822"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@app.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.appname) + getString(R.string.send_email))
        val emailTitle = getString(R.string.send_email_title)
        startActivity(Intent.createChooser(emailIntent, emailTitle))
    }

    /**
     * Launches onboarding with the extra from=chat.
     */
    private fun showHelper() {
        val intent = Intent(context, OnBoardingActivity::class.java)
        intent.putExtra("from", "chat")
        startActivity(intent)
    }

    private fun showOpenChat() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://chat.example/o/openchat")))
    }

    private fun clickSetting() {
        startActivity(Intent(context, SettingActivity::class.java))
    }

    /**
     * Cancels every running child of scope: the polling timer, a pending fetch and any pending
     * deletes.
     */
    override fun onStop() {
        super.onStop()
        job.cancelChildren()
    }

    /**
     * Rebuilds the room list from getDialogs. A row with empty images becomes a text dialog with
     * the default person icon, and any other row becomes an image dialog.
     */
    private suspend fun updateDialogs() {
        // Database reads happen on IO. currentDialogs is then replaced as a whole, and the adapter
        // updated, on Main.
        withContext(Dispatchers.IO) {
            val dialogs = chattingDatabase.chattingDao().getDialogs().map { dialogData ->
                // One placeholder user per participant, all sharing the dialog image
                val users = (0L..dialogData.userCount).map {
                    User("", "", dialogData.images, true)
                }.toMutableList()
                if (dialogData.images.isEmpty()) {
                    getTextDialog(dialogData, users)
                } else {
                    getImageDialog(dialogData, users)
                }
            }.toList()
            withContext(Dispatchers.Main) {
                // Replaced on Main only, where the adapter and the search filter read it.
                currentDialogs.clear()
                currentDialogs.addAll(dialogs)
                // Keeps the search filter and the empty-state hints in step with the new list.
                refreshDialogsVisibility()
            }
        }
    }

    /**
     * Stripping applies only when all three characters are present. For example, ["a.png"] becomes
     * a.png and ["a","b"] becomes a,b. The stripped value is written back into the DialogData
     * object.
     */
    private fun getImageDialog(dialog: DialogData, users: List<User>): Dialog {
        // Images may be stored as a JSON array string; strip it down to the bare value
        if (dialog.images.contains("[") && dialog.images.contains("]") && dialog.images.contains("\"")) {
            dialog.images = dialog.images.replace("[", "").replace("]", "").replace("\"", "")
        }
        val user = User("", "", dialog.images, true)
        // The room name serves as both id and name. unreadcount is narrowed to Int for the
        // adapter.
        return Dialog(
            dialog.dialogname,
            dialog.dialogname,
            "",
            users,
            Message("", user, dialog.lastmessage, Date(dialog.createTime)),
            dialog.unreadcount.toInt()
        )
    }

    /**
     * The message author gets the "ic_action_person_outline" image, which imageLoader resolves as
     * a drawable because of its ic_action_ prefix.
     */
    private fun getTextDialog(dialog: DialogData, users: List<User>): Dialog {
        val message = Message(
            "",
            User("", "", "ic_action_person_outline", true),
            dialog.lastmessage,
            Date(dialog.createTime)
        )
        return Dialog(dialog.dialogname, dialog.dialogname, "", users, message, dialog.unreadcount.toInt())
    }

    private fun initAdapter(context: Context) {
        // Must run after onCreate has set imageLoader; if imageLoader were null here the adapter
        // would receive null.
        dialogsAdapter = DialogsListAdapter(imageLoader)
        // Each click both refreshes the list and opens the room.
        dialogsAdapter.setOnDialogClickListener { dialog ->
            scope.launch(Dispatchers.IO) {
                updateDialogs()
            }
            activity?.let { activity ->
                (activity as ChatActivity).addChatInRoomFragment(dialog.dialogName)
                hideKeyboard(
                    activity,
                    requireView().findViewById(R.id.searchEditText),
                )
            }
        }
        // The delete listener captures the context passed to initAdapter and forwards it to
        // deleteDialog along with the room name.
        dialogsAdapter.setOnDialogDeleteClickListener { dialog ->
            deleteDialog(
                dialog.dialogName,
                context
            )
        }
        requireView().findViewById<DialogsList>(R.id.dialogsList).setAdapter(dialogsAdapter)
    }

    /**
     * Deletes the dialog row and then the messages stored for that room, both on IO, and then
     * rebuilds the list.
     */
    private fun deleteDialog(dialogName: String, context: Context) {
        scope.launch(Dispatchers.IO) {
            chattingDatabase.chattingDao().deleteByDialogName(dialogName)
            chattingDatabase.chattingDao().deleteByChattingRoom(dialogName)
            withContext(Dispatchers.Main) {
                updateDialogs()
            }
        }
    }

    /**
     * Calls deleteAllMessages on IO and then rebuilds the list from whatever getDialogs returns
     * afterwards.
     */
    private fun deleteAll(context: Context) {
        scope.launch(Dispatchers.IO) {
            chattingDatabase.chattingDao().deleteAllMessages()
            withContext(Dispatchers.Main) {
                updateDialogs()
            }
        }
    }
}

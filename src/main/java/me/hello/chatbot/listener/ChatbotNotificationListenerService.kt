package me.hello.chatbot.listener

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Person
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.IBinder
import android.os.Parcelable
import android.os.PowerManager
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.speech.tts.TextToSpeech
import android.telecom.TelecomManager
import android.telephony.TelephonyManager
import android.text.SpannableString
import android.util.Log
import android.widget.Toast

import androidx.core.app.NotificationCompat

import com.google.gson.GsonBuilder

import java.io.File
import java.io.FileInputStream
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.hello.chatbot.OpenChatApp
import me.hello.chatbot.R
import me.hello.chatbot.alarm.util.SharedPref
import me.hello.chatbot.allmsg.Common
import me.hello.chatbot.allmsg.IgnoreReason
import me.hello.chatbot.allmsg.PermissionHelper
import me.hello.chatbot.allmsg.Shake
import me.hello.chatbot.allmsg.applist.AppList2Fragment
import me.hello.chatbot.allmsg.data.AppInformationData
import me.hello.chatbot.allmsg.data.NotiAppDatabase
import me.hello.chatbot.allmsg.data.NotificationInfo
import me.hello.chatbot.base.BaseApi
import me.hello.chatbot.chatroom.ChatActivity
import me.hello.chatbot.data.KotRes
import me.hello.chatbot.data.PlatformType
import me.hello.chatbot.gpt.CONNECTION_TIMEOUT
import me.hello.chatbot.gpt.CacheOperator
import me.hello.chatbot.persistence.ChattingDao
import me.hello.chatbot.persistence.ChattingData
import me.hello.chatbot.persistence.ChattingDatabase
import me.hello.chatbot.persistence.CommandsDatabase
import me.hello.chatbot.persistence.chat.DialogData
import me.hello.chatbot.persistence.reply.Reply
import me.hello.chatbot.util.getAppType
import me.hello.chatbot.util.sendLogEvent
import me.hello.chatbot.util.SharedHelper
import me.hello.chatbot.util.ktil

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Fields below belong to one service instance, while the initialization flag, the screen flag and
 * the status listeners live in the companion object and are shared by every instance in the
 * process.
 */
class ChatbotNotificationListenerService : NotificationListenerService() {
    /**
     * Assigned from applicationContext in onCreate and used for file output, notification building
     * and channel creation, so those calls need onCreate to have run.
     */
    @get:JvmName("getServiceContext") lateinit var context: Context // leaves the framework's own getContext() as it is

    /**
     * Channel id for the local chat notifications; showNotification creates the channel on Android
     * O and later before it posts.
     */
    private val CHANNEL_ID = "LocalMessage"
    /**
     * Last value of the "line.message.id" extra; processMessage drops a notification whose id
     * equals it and otherwise stores the new id, or a blank string when the extra is absent.
     */
    var lineMessageId = ""
    val parentMessageId: String = UUID.randomUUID().toString()
    /**
     * Last spoken text and its timestamp per app, both written together only when a notification
     * passes every filter. Keys can be null when findOrAddApp returns null, and all such
     * notifications then share one entry.
     */
    private val lastMsg: MutableMap<AppInformationData?, String?> = HashMap()
    private val lastMsgTime: MutableMap<AppInformationData?, Long> = HashMap()
    var isGptThingking: Boolean = false
    /**
     * Registered in onBind and unregistered in onUnbind.
     */
    private val stateReceiver = DeviceStateReceiver()
    internal val shake = Shake()
    /**
     * Notifications kept for periodic re-reading while the screen is off; timer threads and the
     * receiver both touch it, so every access synchronizes on the list itself.
     */
    internal val repeatList: MutableList<NotificationInfo> = ArrayList()
    /**
     * Focus request on the music stream, taken in speak when a new batch of speech starts and the
     * audio-focus preference is on.
     */
    internal val audioFocusRequest: AudioFocusRequest = AudioFocusRequest
        .Builder(AudioManager.STREAM_MUSIC)
        .setAudioAttributes(
            AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build()
        ).build()
    /**
     * Pending utterances keyed by notification timestamp, which is also the utterance id given to
     * the engine; two notifications with the same millisecond timestamp share one entry. Every
     * access synchronizes on the map.
     */
    internal val ttsQueue: MutableMap<Long, NotificationInfo> = HashMap()
    /**
     * Assigned in onBind; ignore(), speak and isHeadsetOn all read it.
     */
    internal lateinit var audioMan: AudioManager
    lateinit var commonDatabase: CommandsDatabase
    lateinit var chattingDatabase: ChattingDatabase
    lateinit var notiAppDatabase: NotiAppDatabase
    /**
     * Result cached by getKotRes; null until a fetch returns a value.
     */
    var kotRes: KotRes? = null
    val actionHashMap = HashMap<String, NotificationCompat.Action>()
    /**
     * Set by speak when the queue goes from empty to non-empty, recording whether audio focus was
     * requested for that batch.
     */
    internal var shouldRequestFocus = false
    /**
     * Assigned in onBind and read by ignore() only on versions below Lollipop.
     */
    private lateinit var telephony: TelephonyManager
    /**
     * Null before onCreate, after a failed engine init and after onDestroy; speak treats null as a
     * stopped service.
     */
    private var tts: TextToSpeech? = null

    override fun onCreate() {
        super.onCreate()

        // The databases are obtained here, before any notification arrives, because processMessage
        // and the reply path read chattingDatabase from their coroutines.
        commonDatabase = CommandsDatabase.getInstance(this)

        context = applicationContext
        chattingDatabase = ChattingDatabase.getInstance(this)
        notiAppDatabase = NotiAppDatabase.db

        // Engine init is asynchronous: until onInit reports SUCCESS no progress listener is
        // attached, and on failure tts is cleared and a toast shown, so later speak calls are
        // marked SERVICE_STOPPED.
        tts = TextToSpeech(applicationContext, object : TextToSpeech.OnInitListener {
            override fun onInit(status: Int) {
                if (status != TextToSpeech.SUCCESS) {
                    tts = null
                    val msg = getString(R.string.error_tts_init, status)
                    Log.w(TAG, msg)
                    Toast.makeText(applicationContext, msg, Toast.LENGTH_LONG).show()
                } else {
                    tts?.setOnUtteranceProgressListener(TtsProgressListener(this@ChatbotNotificationListenerService))
                }
            }
        })
    }

    /**
     * Looks up a package's application icon through PackageManager; returns null when the package
     * is not installed.
     */
    fun getAppIconByPackageName( context : Context,  packageName : String): Drawable? {
        return try {
            val packageManager = context.packageManager
            val applicationInfo = packageManager.getApplicationInfo(packageName, 0)
            packageManager.getApplicationIcon(applicationInfo)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Decides whether one posted notification is spoken. Reasons are collected into info from app
     * state, the empty-text setting, required and ignored strings and repeat suppression, and only
     * when none apply is a delayed speak scheduled. Group summaries are dropped outright when the
     * ignore-groups preference is on, and it defaults to on.
     */
    suspend fun speakVoiceProcess(sbn: StatusBarNotification) {
        val notification = sbn.notification
        val isGroupSummary =
            notification.flags and Notification.FLAG_GROUP_SUMMARY == Notification.FLAG_GROUP_SUMMARY
        if (isGroupSummary && SharedPref.getPrefs().getBoolean(
                getString(R.string.key_ignore_groups), true
            )
        ) {
            return
        }

        val packageName = sbn.packageName
        // findOrAddApp may return null; a null app is never treated as disabled but still serves
        // as a key in lastMsg and lastMsgTime.
        val app = AppList2Fragment.findOrAddApp(packageName)
        val info = NotificationInfo(app, notification)
        val timestamp = info.calendar.timeInMillis
        val ttsMessage = info.ttsMessage

        if (app != null && !app.enabled) {
            info.addIgnoreReason(IgnoreReason.APP)
        }
        // Empty or null text is only ignored when the user opts in; the preference defaults to
        // false.
        if (ttsMessage.isNullOrEmpty() && SharedPref.getPrefs().getBoolean(
                getString(R.string.key_ignore_empty), false
            )
        ) {
            info.addIgnoreReason(IgnoreReason.EMPTY_MSG)
        }

        // Both string filters read newline-separated lists and match case-insensitively; a null
        // message skips both filters.
        if (ttsMessage != null) {
            val stringReq = SharedPref.getPrefs().getString(
                getString(R.string.key_require_strings), null
            )
            // For example, a setting of "urgent\nboss" requires the text to contain either word in
            // any case, while a blank line in the list adds an empty entry that lets every message
            // pass.
            val arrStringReq = stringReq?.split("\n")

            if (arrStringReq != null) {
                // An empty entry counts as a match
                var containsReq = false
                for (str in arrStringReq) {
                    if (str.isEmpty() || ttsMessage.contains(str, ignoreCase = true)) {
                        containsReq = true
                        break
                    }
                }
                if (!containsReq) {
                    info.addIgnoreReason(IgnoreReason.STRING_REQUIRED)
                }
            }

            val stringIgn = SharedPref.getPrefs().getString(
                getString(R.string.key_ignore_strings), null
            )
            // Empty entries are skipped here, so a blank line in the ignore list blocks nothing.
            val arrStringIgn = stringIgn?.split("\n")
            var containsIgn = false
            if (arrStringIgn != null) {
                for (str in arrStringIgn) {
                    if (str.isNotEmpty() && ttsMessage.contains(str, ignoreCase = true)) {
                        containsIgn = true
                        break
                    }
                }
                if (containsIgn) {
                    info.addIgnoreReason(IgnoreReason.STRING_IGNORED)
                }
            }
        }
        // Repeat window in seconds, or -1 when the setting is unset, blank or not an integer.
        val ignoreRepeat: Int = try {
            val stringRep = SharedPref.getPrefs().getString(
                getString(R.string.key_ignore_repeat), null
            )
            if (stringRep==null || stringRep.isEmpty()) {
                -1
            } else {
                stringRep.toInt()
            }
        } catch (e: NumberFormatException) {
            Log.w(TAG, "Failed to parse Ignore Repeats: " + e.message)
            -1
        }

        // A text identical to the last one from the same app is suppressed: with a window only if
        // it arrives within ignoreRepeat seconds (10 gives 10000 ms), and with -1 regardless of
        // the time elapsed.
        if (lastMsg.containsKey(app) && lastMsg[app] == ttsMessage) {
            if (ignoreRepeat != -1) {
                val lastTime = lastMsgTime[app]
                // lastMsgTime has an entry whenever lastMsg does, because both are written
                // together at the end of this method.
                if (timestamp - lastTime!! < ignoreRepeat * 1000) {
                    info.addIgnoreReasonIdentical(ignoreRepeat)
                }
            } else {
                info.addIgnoreReasonIdentical(ignoreRepeat)
            }
        }

        if (info.ignoreReasons.isEmpty()) {
            // Delay in seconds before the final checks; negative or unparsable values become 0,
            // and a setting of 1.5 delays by 1500 ms.
            val ttsDelay: Double = try {
                val stringDe = SharedPref.getPrefs().getString(
                    getString(R.string.key_ttsDelay), null
                )
                if (stringDe==null || stringDe.isEmpty()) {
                    0.0
                } else {
                    val delay = stringDe.toDouble()
                    if (delay < 0) 0.0 else delay
                }
            } catch (e: NumberFormatException) {
                Log.e("test", "Failed to parse TTS Delay: " + e.message)
                0.0
            }
            // The notification is also kept for repeating only while the screen is off; an
            // interval of 0 or less, or an unparsable one, disables repeating.
            if (!isScreenOn()) {
                val repeatIntervalMinutes: Double = try {
                    val stringRepT = SharedPref.getPrefs().getString(getString(R.string.key_tts_repeat), null)

                    if (stringRepT != null && !stringRepT.isEmpty()) stringRepT.toDouble()
                    else 0.0
                } catch (e: NumberFormatException) {
                    Log.w(TAG, "Failed to parse TTS Repeat: " + e.message)
                    0.0
                }

                if (repeatIntervalMinutes > 0) {
                    synchronized(repeatList) { repeatList.add(info) }
                    // One RepeatTimer serves the whole list; it is created here on first need and
                    // cleared by its cancel override when the screen turns on.
                    if (repeater == null) {
                        repeater = RepeatTimer(repeatIntervalMinutes)
                    }
                }
            }
            val timer = Timer()
            // Quiet hours, calls, ringer and headset state are re-evaluated when the delay
            // expires, so a change during the delay still suppresses speech. The run happens on
            // the Timer thread, so speaking is posted to the main thread.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // Check ignore conditions after the delay
                    val ignore = ignore()
                    if (ignore.isNotEmpty()) {
                        Log.i(TAG, "Notification ignored for reason(s): " + ignore.joinToString())
                        info.addIgnoreReasons(ignore)
                    } else {
                        CoroutineScope(Dispatchers.Main).launch {
                            logAndSpeak(
                                info
                            )
                        }

                    }
                }
            }, (ttsDelay * 1000).toLong())

            // Recorded when speech is scheduled, not after it is spoken, so a repeat arriving
            // during the delay is compared with this message even if the delayed check later
            // ignores it.
            lastMsg[app] = ttsMessage
            lastMsgTime[app] = timestamp
        }
    }

    /**
     * The base URL comes from ktil.d with CacheOperator.clearCacheKey unless the "gpt_config_url"
     * setting names one; the fetched config is kept for later calls. Retrofit requires it to end
     * in "/". The lenient Gson setting accepts malformed JSON.
     */
    suspend fun getKotRes(): KotRes? {
        // Only calls that find kotRes null build a client and fetch; a null response leaves kotRes
        // null, so the next call fetches again.
        return kotRes ?: run {
            val httpClient = OkHttpClient.Builder()
                .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS) // Connection timeout: 30 seconds
                .readTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS) // Read timeout: 30 seconds
                .writeTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS) // Write timeout: 30 seconds
                .build()
            val encryptedText = "ewEGmZX6g5NS0S8NZ4MIHLTFFacK2oWGUCiYHChx3frbt++AwvZ3LWiSTaoQ+IMJ"
            val key = CacheOperator.clearCacheKey
            val decryptedText = SharedHelper.getServiceUrl("gpt_config_url", "").ifEmpty { ktil.d(encryptedText, key) }
            val baseApi = Retrofit.Builder()
                .baseUrl(decryptedText)
                .addConverterFactory(
                    GsonConverterFactory.create(
                        GsonBuilder()
                            .setLenient()
                            .create()
                    )
                ).client(httpClient)
                .build().create(BaseApi::class.java)
            baseApi.baseApi().also { kotRes = it }
        }
    }

    /**
     * Writes the bitmap as PNG into the app's private files directory and returns a file URI
     * string for it, or an empty string when writing throws. MODE_PRIVATE replaces any file
     * already stored under that name, and a null bitmap still leaves an empty file whose URI is
     * returned. PNG is lossless, so the quality value 85 does not change the output.
     */
    fun saveImage( bitmap: Bitmap?,  filename: String): String {
        try {
            val outputStream = context.openFileOutput(filename, MODE_PRIVATE)
            bitmap?.compress(Bitmap.CompressFormat.PNG, 85, outputStream)
            outputStream.close()
            val file = File(context.filesDir, filename)
            return Uri.fromFile(file).toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Forwards an analytics event only when the application object is an OpenChatApp with its
     * analytics instance set; otherwise the event is dropped without notice.
     */
    internal fun sendEvent( key: String,  text: String){
        if (application is OpenChatApp) {
            val analytics = (application as? OpenChatApp)?.firebaseAnalytics
            if (analytics != null){
                sendLogEvent(analytics, key, text)
            }
        }
    }

    /**
     * Sends the reply text of every rule that matches both the sender and the message, so one
     * message can trigger several replies. A rule with an empty nickNameContain matches any
     * sender; otherwise the username must contain it, case-sensitively. For example, a rule with
     * wordcontain "hi" and nickNameContain "Kim" fires for "hi there" from "Kim Lee" but not from
     * "Park".
     */
    internal fun sendIf( replyList: List<Reply>, message: String, username : String,  actionWeared : NotificationCompat.Action?, action : Notification.Action?) {
        if(replyList.isEmpty()){
            return
        }

        val replyListForName = replyList.filter {
            it.nickNameContain.isEmpty() || (it.nickNameContain.isNotEmpty() && username.contains(
                it.nickNameContain, false
            ))
        }

        val replies = replyListForName.filter { wordContains(message,it) }
        replies.forEach {
            sendSimpleMessage(
                applicationContext,actionWeared,action,it.replytext
            )
        }
    }

    /**
     * A rule matches when its non-empty wordcontain occurs in the message or its non-empty
     * wordequals equals the whole message, both case-sensitively; a rule with both fields empty
     * never matches.
     */
    private fun wordContains( message: String,  reply : Reply): Boolean {
        return (reply.wordcontain.isNotEmpty() && message.contains(reply.wordcontain,false)) || (reply.wordequals.isNotEmpty() && message == reply.wordequals)
    }

    private  fun nickNameContains( reply : Reply, username : String): Boolean {
        return (reply.nickNameContain.isNotEmpty() && username.contains(
            reply.nickNameContain, false
        ))
    }


    /**
     * Updates or creates the dialog row for a room, then always inserts the chat row. The dialog
     * is found by scanning every dialog for the first whose name equals room; an existing one gets
     * its unread and user counts incremented and its image, last message and time overwritten, and
     * otherwise a new DialogData is inserted.
     */
    internal fun saveMessage( chatDao:ChattingDao,  room : String, url : String,  message : String, time : Long, chatting : ChattingData){

        val findDialog = chatDao.getDialogs().firstOrNull{it.dialogname == room}
        if(findDialog != null){
            findDialog.unreadcount++
            findDialog.images = url
            findDialog.userCount++
            findDialog.lastmessage = message
            findDialog.createTime = time
            chatDao.updateDialog(findDialog)
        }else{
            chatDao.insertDialog(DialogData(room, url, message, 1,time, 1))
        }
        chatDao.insertChat(chatting)
    }

    /**
     * Posts a local notification that opens ChatActivity for the message's room, only when message
     * notifications are enabled in settings. The sender's icon becomes the large icon, falling
     * back to the mipmap named by the mipmapres string resource.
     */
    internal fun showNotification( icon : Bitmap?,  chat : ChattingData){
        if(SharedHelper.getMessageNotificationEnabled()){
            val settingIcon: Int = this.baseContext.getResources().getIdentifier(
                this.getString(R.string.mipmapres),
                "mipmap", this.baseContext.getPackageName()
            )
            val largeIcon: Bitmap =
                BitmapFactory.decodeResource(context.getResources(), settingIcon)

            val realIcon = icon ?: largeIcon
            val room = chat.room
            val title = "${chat.name}${getString(R.string.notification_title)}"
            val subName = getString(R.string.notification_message)
            val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            val intent = Intent(context, ChatActivity::class.java)
            // CLEAR_TOP clears any activities above an existing ChatActivity in the task instead
            // of stacking another instance.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("room",room)
            // Request code 0 with FLAG_UPDATE_CURRENT makes every chat notification share one
            // PendingIntent whose room extra is replaced by the latest message's room.
            val pendingIntent = PendingIntent.getActivity(
                context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

            builder.setSmallIcon(
                if (getAppType(this) == "line") R.drawable.notification_lines else R.drawable.notification
            )
                .setLargeIcon(realIcon)
                .setContentTitle(title)
                .setContentText(subName)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
            
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel that already exists leaves its importance as first set, so
            // repeating the call on every notification keeps the same channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = NotificationChannel(
                    CHANNEL_ID,
                    "Default",
                    NotificationManager.IMPORTANCE_LOW
                )
                val notificationManagerForChannel =
                 context.getSystemService(NotificationManager::class.java)
                notificationManagerForChannel?.createNotificationChannel(notificationChannel)
            }
            try{
                // The fixed id 10001 makes each new message replace the previous notification
                // rather than add another; errors while posting are swallowed.
                notificationManager.notify(10001, builder.build())
            }catch(e:Exception){

            }

        }
    }

    /**
     * Returns the pair of message image and avatar icon, choosing the route by this app's own
     * package name. In the "com.example.chatbot.line" build an image is looked for only when
     * isLineImage says the text announces a photo; the other two branches run the same steps.
     */
    private fun loadImage(extras: Bundle, sbn: StatusBarNotification) : Pair<Bitmap?, Bitmap?> {
        if (this.packageName == "com.example.chatbot.kakao") {
            val image = getImageBitmap(extras)
            val url = getAvatarIcon(extras, null)
            return Pair(image, url)
        } else if (this.packageName == "com.example.chatbot.line") {
            val iconBitmap = getAvatarIcon(extras, null)
            val isImage = isLineImage(extras)
            Log.e("test", "lineImage : ${isImage}")
            val image = if(isImage) {
                // The 5000 ms margin lets getPhotos accept files written shortly before the post:
                // for a post at time t, files modified after t minus 5 seconds qualify.
                getImageBitmapInLine(extras, sbn.postTime - 5000)
            } else {
                null
            }

            return Pair(image, iconBitmap)
        }
        else {
            val image = getImageBitmap(extras)
            val url = getAvatarIcon(extras, null)
            return Pair(image, url)
        }
    }

    /**
     * Treats a notification as a photo message when both bigText and text are present and either
     * one ends with any listed ending, or starts with the fixed Arabic prefix. Matching is
     * case-sensitive on the trimmed strings, and a missing extra always gives false.
     */
    private fun isLineImage(extras: Bundle ): Boolean{
        Log.e("test", "extras : ${extras}")
        val bigText = extras.getString("android.bigText")?.trim()
        val text = extras.getString("android.text")?.trim()

        // 끝 문자열 리스트
        val suffixList = listOf(
            // 일본어
            "が写真を送信しました",
            // 한국어
            "사진을 보냈습니다.",

            // 繁體中文
            "傳送了照片。",

            // 영문
            "sent a photo.",

            // 스페인
            "mandó una foto",

            // 简体中文
            "成功发送照片。",

            //베트남어
            "đã gửi ảnh.",

            //인도네시아어
            "mengirim foto.",

            // 포르투칼어
            "enviou uma foto.",

            // 독일어
            "hat ein Foto gesendet.",

            // 이탈리아어
            "ha inviato una foto."
        )

        if(bigText != null && text != null){

            // Boolean 결과 계산
            val isImage: Boolean = suffixList.any { suffix ->
                bigText.endsWith(suffix) || text.endsWith(suffix)
            } || bigText.startsWith("تم إرسال صورة بواسطة") // 아랍어 (시작 조건)
                    || text.startsWith("تم إرسال صورة بواسطة")

            if(isImage){
                return true
            }
        }
        return false
    }

    /**
     * Reads the largeIcon extra, which may be a Bitmap, a Drawable or, from Android M, an Icon,
     * and returns it as a bitmap. Any other type leaves origin in place, as does an Icon that
     * fails to load or does not give a BitmapDrawable, since that exception is caught before the
     * assignment.
     */
    private fun getAvatarIcon(extras: Bundle, origin: Bitmap?): Bitmap? {
        var avatarIcon = origin
        val extraIcon: Any? = extras.getParcelable("android.largeIcon")
        if (extraIcon is Bitmap) {
            avatarIcon = extraIcon
        } else if (extraIcon is Drawable) {
            avatarIcon = (extraIcon as BitmapDrawable).bitmap
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (extraIcon is Icon) {
                var drawable: Drawable? = null
                try {
                    drawable = extraIcon.loadDrawable(applicationContext)
                    avatarIcon = (drawable as BitmapDrawable).bitmap
                } catch (e: Exception) {
                }
            }
        }
        return avatarIcon
    }

    /**
     * On Android R and later, first tries the MessagingStyle message URIs through findImage. If
     * that finds nothing, it falls back to the newest matching file in a directory named by the
     * "line.chat.id" extra; a missing id gives null, and any failure in the file route also gives
     * null.
     */
    private fun getImageBitmapInLine(bundle: Bundle, mTime: Long): Bitmap? {
        val id = bundle.getString("line.chat.id") // png 이미지로 갈수있는 키값이 포함되어있다.
        val minSDK = Build.VERSION_CODES.R
        val thisSDK = Build.VERSION.SDK_INT
        if (minSDK <= thisSDK) {
            Log.e("test", " 30")
            Log.e("test","bundle ${bundle}")
            val bitmap = findImage(bundle, null)
            if (bitmap != null) {
                Log.e("test", "bitmap null ?")
                return bitmap
            }
        }

        if (id == null || id.isEmpty()) {
            return null
        }
        var result: Bitmap? = null
        try {
            val paths = getPhotos(id, mTime)
            // getPhotos returns its list sorted ascending, so lastOrNull takes the greatest path
            // by string order.
            val photo = paths?.lastOrNull()
            result = FileInputStream(File(photo)).use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
        }
        return result
    }

    /**
     * Walks the "android.messages" array in order and, on Android P and later, decodes each
     * message bundle's "uri" with ImageDecoder, stopping at the first message that carries a
     * "sender_person". A message without a uri keeps the earlier result, while a decode failure
     * resets it to null. Entries that are not Bundles throw and are skipped by the outer catch.
     */
    private fun findImage(bundle: Bundle, returnImage: Bitmap?): Bitmap? {
        var returnImage : Bitmap? = null
        val minSDK = Build.VERSION_CODES.P
        val thisSDK = Build.VERSION.SDK_INT
        if (bundle.containsKey("android.messages")) { //NotificationCompat.MessagingStyle.EXTRA_MESSAGES in 28
            val messages: Array<Parcelable>?= bundle.getParcelableArray("android.messages") //NotificationCompat.MessagingStyle.EXTRA_MESSAGES
            for(i in 0 until (messages?.size?:0)){
                try {

                    val p : Parcelable? = messages?.get(i)
                    try {
                        val imageUri = (p as Bundle).getParcelable<Uri>("uri")
                        if(imageUri!=null){
                            if(minSDK <= thisSDK){
                                returnImage = ImageDecoder.decodeBitmap(ImageDecoder.createSource(contentResolver, imageUri))
                            }
                        }

                    }catch (e:Exception){
                        returnImage = null
                    }
                    val sender = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        (p as Bundle).getParcelable("sender_person") as Person?
                    } else {
                        null
                    }

                    if (sender != null) {
                        break
                    }
                }catch (e:Exception){

                }
            }
        }
        return returnImage
    }

    /**
     * Looks for an image in two places. On Android R and later the MessagingStyle message URIs are
     * scanned as in findImage. Otherwise, or when that finds nothing, the wearable extender is
     * tried: the extensions' "background" bitmap wins over any page's "android.picture". The
     * background is checked inside the page loop, so it is consulted only when at least one page
     * exists.
     */
    private fun getImageBitmap(bundle: Bundle): Bitmap? {
        var returnImage : Bitmap? = null
        val parcelableArray = bundle.getParcelableArray("android.messages")
        val messageCount = parcelableArray?.size
        val minSDK = Build.VERSION_CODES.R
        val thisSDK = Build.VERSION.SDK_INT
        if (minSDK <= thisSDK) {
            if (bundle.containsKey("android.messages")) { //NotificationCompat.MessagingStyle.EXTRA_MESSAGES in 28 & 30
                val messages: Array<Parcelable>?=bundle.getParcelableArray("android.messages")
                for(i in 0 until (messages?.size?:0)){
                    try {

                        val p : Parcelable? = messages?.get(i)
                        try {
                            val imageUri = (p as Bundle).getParcelable<Uri>("uri")
                            if(imageUri!=null){
                                returnImage = ImageDecoder.decodeBitmap(ImageDecoder.createSource(contentResolver, imageUri))
                            }

                        }catch (e:Exception){
                            returnImage = null
                        }
                        // A non-Bundle entry throws here, and the outer catch moves on to the next
                        // message.
                        val sender = (p as Bundle).getParcelable("sender_person") as Person?

                        if (sender != null) {
                            break
                        }
                    }catch (e:Exception){

                    }
                }
            }

            if(returnImage != null){
                Log.e("test", "bitmap null ?")
                return returnImage
            }

        }

        // Reached on versions below R, or when no URI image was decoded.
        val pagesParcelableArray = getPages(bundle)
        if (pagesParcelableArray != null) {
            for (page in pagesParcelableArray) {
                if (returnImage == null) {
                    val background = getExtensions(bundle)?.getParcelable<Bitmap>("background")
                    if (background != null) {
                        returnImage = background
                    }
                    if (returnImage != null) {
                        return returnImage
                    }
                }

                if (page is Notification) {
                    val pagePicture = page.extras.get("android.picture")
                    if (pagePicture != null) {
                        returnImage = pagePicture as Bitmap
                        return returnImage
                    }
                }
            }
        }
        return returnImage
    }

    /**
     * Returns the wearable extender's "pages" array, or null when the extensions bundle or its
     * pages key is absent.
     */
    private fun getPages(extras: Bundle): Array<Parcelable>? {
        val extensions = getExtensions(extras)
        if (extensions != null && extensions.containsKey("pages")) {
            return extensions.getParcelableArray("pages")
        }
        return null
    }

    private fun getBitmapFromIcon(icon: Icon?): Bitmap {
        val drawable = icon?.loadDrawable(applicationContext) as BitmapDrawable?
        return drawable!!.bitmap
    }

    /**
     * Bundle that Notification.WearableExtender stores under this key; null when the notification
     * has none.
     */
    private fun getExtensions(extras: Bundle): Bundle? {
        return extras.getBundle("android.wearable.EXTENSIONS")
    }


    /**
     * Supported platforms other than FACE are sent to auto-reply handling first. Every
     * notification, supported or not, is then handed to processPostedNotification on IO.
     */
    override fun onNotificationPosted(sbn: StatusBarNotification) {
        super.onNotificationPosted(sbn)
        // FACE is excluded even though it is a known platform. The KATOK and LINE branches also
        // require the directoryname string resource to match, so one build only auto-replies for
        // its own platform.
        if(PlatformType.hasPlatform(sbn.packageName) && PlatformType.FACE.platformName != sbn.packageName){
            if(PlatformType.INSTA.platformName == sbn.packageName){
                Log.e("test","insta!!")
                // If the notification has no actions, the wearable-extender actions are tried. A
                // failure there returns from onNotificationPosted, so processPostedNotification is not
                // launched for this notification either.
                val action = if (sbn.notification?.actions.isNullOrEmpty()) {
                    try{
                        Notification.WearableExtender(sbn.notification).actions?.toTypedArray()
                    }catch(e:Exception){
                        return
                    }
                } else {
                    sbn.notification?.actions
                }
                // 답장 액션을 추출 ("Reply"가 적용된 Action이 답장 액션일 경우가 많습니다)
                val replyAction = action?.findLast { it.remoteInputs?.isNotEmpty() ?: false }

                // When the compat wearable extender has actions, each one with remote inputs is
                // handled separately and the platform reply action is not used; otherwise the last
                // platform action with remote inputs is used, and nothing is sent when there is
                // none.
                val notificationActionApp = NotificationCompat.WearableExtender(sbn.notification)
                if(notificationActionApp.actions.isEmpty()){
                    if(replyAction != null){
                        findCommandAndSendMessage(null,replyAction,sbn)
                    }
                }else{
                for (act in notificationActionApp.actions) {
                    // We have to check that our app supports direct reply first
                    if (act.remoteInputs != null && act.remoteInputs != null && act.remoteInputs!!.isNotEmpty()) {
                        findCommandAndSendMessage(act,null,sbn)

                    }
                }}
            }
            else if(PlatformType.KATOK.platformName == sbn.packageName ) {
                // Same action selection as the INSTA branch, run only in the build whose
                // directoryname resource is "kachat".
                if(this.getString(R.string.directoryname) == "kachat"){
                    val action = if (sbn.notification?.actions.isNullOrEmpty()) {
                        try{
                            Notification.WearableExtender(sbn.notification).actions?.toTypedArray()
                        }catch(e:Exception){
                            return
                        }
                    } else {
                        sbn.notification?.actions
                    }
                    // 답장 액션을 추출 ("Reply"가 적용된 Action이 답장 액션일 경우가 많습니다)
                    val replyAction = action?.findLast { it.remoteInputs?.isNotEmpty() ?: false }

                    val notificationActionApp = NotificationCompat.WearableExtender(sbn.notification)
                    if(notificationActionApp.actions.isEmpty()){
                        if(replyAction != null){
                            findCommandAndSendMessage(null,replyAction,sbn)
                        }
                    }else{
                        for (act in notificationActionApp.actions) {
                            // We have to check that our app supports direct reply first
                            if (act.remoteInputs != null && act.remoteInputs != null && act.remoteInputs!!.isNotEmpty()) {
                                findCommandAndSendMessage(act,null,sbn)

                            }
                        }
                    }
                }
            }else if(PlatformType.LINE.platformName == sbn.packageName &&  this.getString(R.string.directoryname) == "linechat") {

                // Unlike the other branches, a notification with no extender actions still reaches
                // processMessage, with both actions null.
                val notificationActionApp = NotificationCompat.WearableExtender(sbn.notification)
                if(notificationActionApp.actions.isEmpty()){
                    findCommandAndSendMessage(null,null,sbn)
                }else{
                    for (act in notificationActionApp.actions) {
                        // We have to check that our app supports direct reply first
                        if (act.remoteInputs != null && act.remoteInputs != null && act.remoteInputs!!.isNotEmpty()) {
                            findCommandAndSendMessage(act,null,sbn)
                        }
                    }
                }
            }
        }

        // Runs for every notification on a global IO coroutine, apart from the reply branches
        // above and not bound to the service's lifetime.
        GlobalScope.launch(Dispatchers.IO) {
            processPostedNotification(sbn)
        }
    }

    /**
     * Lists files in a fixed external-storage directory built from id that were modified after
     * mTime and end in .thumb or .aac, sorted by full path string, so "10.thumb" comes before
     * "9.thumb". If none are that recent, a single-entry list with the .thumb file of greatest
     * name is returned. Null means no directory, a failed listing or no usable .thumb file.
     */
    private fun getPhotos(id: String, mTime: Long): ArrayList<String>? {
        val path =
            Environment.getExternalStorageDirectory().path.toString() + "/Android/data/jp.naver.line.android/storage/mo/" + id + "/"
        val file = File(path)
        val photonames = ArrayList<String>()

        if (!file.isDirectory) {
            return null // 파일이 존재하지 않으면 리턴
        }
        val files = file.listFiles() ?: return null
        for (afile: File in files) {
            if (afile.lastModified() > mTime) {
                val name = afile.name
                if (name.endsWith(".thumb") || name.endsWith(".aac")) {
                    photonames.add("$path$name")
                }
            }
        }
        if (photonames.size > 0) { // 오름차순 정렬
            if(photonames.size>1){
                photonames.sortBy { it }
            }
            return photonames
        } else {
            //처음 이미지도 보내는 경우가 가장 큰파일명을 리턴해줌
            val maxname = getMaxFileName(file) ?: return null // 파일이 하나도 없으면 리턴
            photonames.add("$path$maxname")
            return photonames
        }
    }

    /**
     * Picks the .thumb file whose base name compares greatest as a string, starting from "0"; for
     * 2.thumb, 10.thumb and 9.thumb it returns "9.thumb". Returns null when no name compares above
     * "0", including a folder holding only 0.thumb.
     */
    fun getMaxFileName(dirFile: File): String? {
        var maxName = "0"

        if (!dirFile.isDirectory) {
            return null
        }
        val files = dirFile.listFiles() //0.thumb ~ n.thumb
            ?: return null

        for (afile: File in files) {
            val name = afile.name
            if (name.endsWith(".thumb")) {
                val number = name.replace(".thumb", "")
                if (maxName.compareTo(number) < 0) {
                    maxName = number
                }
            }
        }
        return if (maxName != "0") maxName + ".thumb" else null
    }

    /**
     * Queues one message on the engine with QUEUE_ADD, using the notification timestamp as
     * utterance id and Common.selectedAudioStream as the stream. The first entry into an empty
     * ttsQueue starts a batch by enabling shake detection and, if the audio-focus preference is
     * on, requesting focus. On a queueing error the entry is removed again; text longer than the
     * engine's maximum input is marked TTS_LENGTH_LIMIT and, when queueing succeeded, silenced.
     */
    internal fun speak(info: NotificationInfo) {
        if (tts == null) {
            Log.w(TAG, "Speak failed due to service destroyed")
            info.addIgnoreReason(IgnoreReason.SERVICE_STOPPED)
            return
        }
        val timestamp = info.calendar.timeInMillis
        synchronized(ttsQueue) {
            if (ttsQueue.isEmpty()) {
                shake.enable()
                shouldRequestFocus = SharedPref.getPrefs().getBoolean(
                    getString(R.string.key_audio_focus), false
                )
                if (shouldRequestFocus) {
                    audioMan.requestAudioFocus(audioFocusRequest)
                }
            }
            // put replaces any entry already queued under the same timestamp.
            ttsQueue.put(timestamp, info)
        }

        val audioStream = Common.selectedAudioStream
        val uid = timestamp.toString()

        val result: Int
        // From Lollipop the Bundle overload takes the utterance id as an argument; earlier
        // versions pass it inside the parameter map.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val params = Bundle()
            params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, audioStream)
            result = tts!!.speak(
                info.ttsMessage, TextToSpeech.QUEUE_ADD, params,
                uid
            )
        } else {
            val params = HashMap<String, String>()
            params[TextToSpeech.Engine.KEY_PARAM_STREAM] = audioStream.toString()
            params[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = uid
            result = tts!!.speak(info.ttsMessage, TextToSpeech.QUEUE_ADD, params)
        }

        val error = result != TextToSpeech.SUCCESS
        if (error) {
            Log.e(TAG, "Error adding notification to TTS queue")
            info.addIgnoreReason(IgnoreReason.TTS_FAILED)
            synchronized(ttsQueue) {
                ttsQueue.remove(timestamp)
            }
        }

        val ttsMessageLength = info.ttsMessage?.length ?: 0
        if (ttsMessageLength > TextToSpeech.getMaxSpeechInputLength()) {
            info.addIgnoreReason(IgnoreReason.TTS_LENGTH_LIMIT)
            if (!error) {
                info.setSilenced()
            }
        }
    }

    /**
     * Re-speaks repeatList every minuteInterval minutes, the first time after one interval: 0.5
     * gives 30000 ms for both the delay and the period. The Timer is scheduled from the
     * constructor, and cancel also clears repeater so the next screen-off notification creates a
     * fresh one.
     */
    private inner class RepeatTimer constructor( minuteInterval: Double) :
        TimerTask() {
        init {
            if (minuteInterval > 0) {
                val timer = Timer()
                timer.schedule(
                    this,
                    (minuteInterval * 60000).toLong(),
                    (minuteInterval * 60000).toLong()
                )
            }
        }

        /**
         * Runs on the Timer thread; any current ignore reason skips this round, and speaking is
         * moved to the main thread.
         */
        override fun run() {
            val ignore = ignore()
            if (ignore.isNotEmpty()) {
                return
            }
            CoroutineScope(Dispatchers.Main).launch {
                speakRepeatList()
            }

        }

        override fun cancel(): Boolean {
            repeater = null
            return super.cancel()
        }
    }

    /**
     * Registered in onBind, so it runs whenever setInitialized or toggleSuspend calls
     * onStatusChanged while the service is bound; with voice enabled and an engine present it
     * marks queued entries SUSPENDED and stops speech.
     */
    private val statusListener = object : OnStatusChangeListener {
        override fun onStatusChanged() {
            if (SharedPref.getVoiceEnabled() && tts != null) {
                synchronized(ttsQueue) {
                    for (info in ttsQueue.values) {
                        info.addIgnoreReason(IgnoreReason.SUSPENDED)
                    }
                }
                tts!!.stop()
            }
        }
    }

    /**
     * Non-null only while a RepeatTimer is scheduled; set in speakVoiceProcess and cleared in
     * RepeatTimer.cancel.
     */
    private var repeater: RepeatTimer? = null

    /**
     * Caches the PowerManager from the application context on first use; isInteractive is read
     * from KitKat Watch on and the older isScreenOn before it.
     */
    private object CheckScreen {
        private var powerMan: PowerManager? = null

        val isScreenOn: Boolean
            get() {
                if (powerMan == null) {
                    powerMan = OpenChatApp.appContext.getSystemService(Context.POWER_SERVICE) as PowerManager
                }
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    powerMan!!.isInteractive
                } else {
                    @Suppress("DEPRECATION")
                    powerMan!!.isScreenOn
                }
            }
    }

    /**
     * Collects every reason speech should not happen now: voice disabled, quiet hours, a silent or
     * vibrate ringer without the speakSilentOn override, an active call, and the screen and
     * headset preferences. An empty set means speech may go ahead.
     */
    private fun ignore(): Set<IgnoreReason> {
        val result = HashSet<IgnoreReason>()

        if (!SharedPref.getVoiceEnabled()) {
            result.add(IgnoreReason.SUSPENDED)
        }

        val now = Calendar.getInstance()
        // Minutes since midnight, so 22:30 gives 1350.
        val nowMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
        val quietStart = SharedPref.getPrefs().getInt(
            getString(R.string.key_quietStart), 0
        )
        // With both defaults at 0, start equals end and no time counts as quiet.
        val quietEnd = SharedPref.getPrefs().getInt(
            getString(R.string.key_quietEnd), 0
        )
        // If quiet_start is before quiet_end, inside quiet hours is after start and before end.
        // If quiet_end is before quiet_start, inside quiet hours is after start or before end.
        if ((quietStart < quietEnd && quietStart <= nowMinutes && nowMinutes < quietEnd)
            || ((quietEnd < quietStart) && (quietStart <= nowMinutes || nowMinutes < quietEnd))
        ) {
            // For example, start 1320 and end 420 (22:00 to 07:00) wrap past midnight, so 23:00
            // (1380) and 06:00 (360) are both inside, while 12:00 (720) is outside.
            result.add(IgnoreReason.QUIET)
        }

        val ringerMode = audioMan.getRingerMode()
        if (ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            if (!SharedPref.getPrefs().getBoolean("speakSilentOn", false)) {
                result.add(IgnoreReason.SILENT)
            }
        }

        val isInCall: Boolean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val manager = getSystemService(TELECOM_SERVICE) as TelecomManager
            // Without READ_PHONE_STATE the call check reports no call.
            if (with(PermissionHelper) { isNotiPermissionGranted(Manifest.permission.READ_PHONE_STATE) }) {
                isInCall = manager.isInCall
            } else {
                isInCall = false
            }

        } else {
            @Suppress("DEPRECATION")
            isInCall = telephony.callState == TelephonyManager.CALL_STATE_OFFHOOK
        }
        if (isInCall) {
            result.add(IgnoreReason.CALL)
        }

        // Each screen and headset preference defaults to allowing speech and adds a reason only
        // when explicitly set to false.
        if (!this.isScreenOn() && !SharedPref.getPrefs().getBoolean("speakScreenOff", true)) {
            result.add(IgnoreReason.SCREEN_OFF)
        }
        if (this.isScreenOn() && !SharedPref.getPrefs().getBoolean("speakScreenOn", true)) {
            result.add(IgnoreReason.SCREEN_ON)
        }
        if (!this.isHeadsetOn() && !SharedPref.getPrefs().getBoolean("speakHeadsetOff", true)) {
            result.add(IgnoreReason.HEADSET_OFF)
        }
        if (this.isHeadsetOn() && !SharedPref.getPrefs().getBoolean("speakHeadsetOn", true)) {
            result.add(IgnoreReason.HEADSET_ON)
        }
        return result
    }

    interface OnStatusChangeListener {
        fun onStatusChanged()
    }

    /**
     * Tracks screen state in the shared isScreenOn flag. For every other registered broadcast,
     * such as headset, Bluetooth or phone-state changes, it re-runs ignore() and stops speech if
     * any reason now applies. Turning the screen on ends repeating by cancelling the RepeatTimer
     * and emptying repeatList, and screen events never stop current speech.
     */
    private inner class DeviceStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val finishNow = when (intent.action) {
                Intent.ACTION_SCREEN_OFF -> {
                    ChatbotNotificationListenerService.isScreenOn = false
                    false
                }
                Intent.ACTION_SCREEN_ON -> {
                    ChatbotNotificationListenerService.isScreenOn = true
                    if (repeater != null) {
                        repeater!!.cancel()
                        synchronized(repeatList) { repeatList.clear() }
                    }
                    false
                }
                else -> true // Necessary for headset and call events
            }
            if (finishNow && tts != null) {
                val ignore = ignore()
                if (ignore.isNotEmpty()) {
                    Log.i(TAG, "Notifications silenced/ignored for reason(s): " + ignore.joinToString())
                    synchronized(ttsQueue) {
                        for (info in ttsQueue.values) {
                            info.addIgnoreReasons(ignore)
                        }
                    }
                    tts!!.stop()
                }
            }
        }
    }

    /**
     * From Android M, true when any output device is Bluetooth A2DP or TYPE_WIRED_HEADSET; other
     * output types, wired headphones among them, do not count. Earlier versions use the
     * AudioManager A2DP and wired-headset flags.
     */
    private fun isHeadsetOn():Boolean{
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val devices = audioMan.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            for (device in devices) {
                if (device.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || device.type == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    return true
                }
            }
        } else {
            if (audioMan.isBluetoothA2dpOn) {
                return true
            } else if (audioMan.isWiredHeadsetOn) {
                return true
            }
        }
        return false
    }

    private fun findCommandAndSendMessage(act: NotificationCompat.Action? , act2 :Notification.Action?, sbn: StatusBarNotification) {
        processMessage(sbn,act,act2)
    }

    /**
     * Extracts room, sender title and text from a chat notification on a global IO coroutine,
     * drops placeholder notifications, loads images and passes everything to processChatMessage.
     * The room is the sub text when it is a plain String, otherwise the title; a SpannableString
     * sub text counts as absent.
     */
    private fun processMessage(sbn : StatusBarNotification, act: NotificationCompat.Action?, action: Notification.Action?){
        val extras = sbn.notification.extras
        GlobalScope.launch(Dispatchers.IO){
            val chattingDao = chattingDatabase.chattingDao()
            val title = extras.getString(Notification.EXTRA_TITLE)?:""
            val sub = extras.get(Notification.EXTRA_SUB_TEXT)
            val subName = if(sub !is SpannableString && sub is String){
                sub
            }else{
                ""
            }
            val room = if(subName.isNullOrEmpty()){
                extras.getString(Notification.EXTRA_TITLE)?:""
            }else{
                subName
            }
            // Notifications with no room, or with the fixed room title here, are dropped.
            if(room.isEmpty() || room == "카톡 방해금지 모드") return@launch
            val lineId = extras.getString("line.message.id")
            // The same "line.message.id" twice in a row is processed once; only the most recent id
            // is remembered.
            if(this@ChatbotNotificationListenerService.lineMessageId == lineId){
                return@launch
            }
            this@ChatbotNotificationListenerService.lineMessageId = lineId?:""
            val text = extras.getString(Notification.EXTRA_TEXT)?:""
            val time = System.currentTimeMillis()
            // Both names carry the same millisecond value, giving for example image_12345 and
            // icon_12345.
            val iconImageUri = "image_${String.format("%d",time)}"
            val iconImageName = "icon_${String.format("%d",time)}"

            val (iconImage, iconBitmap) = loadImage(extras,sbn)
            // Fixed placeholder texts and short room titles containing the fixed unread phrase are
            // dropped; the length limit of 20 keeps longer room names that merely contain that
            // phrase.
            if(text == "음성메시지 녹음 중") return@launch
            if(room.contains("개의 안 읽은 메시지") && room.length < 20) return@launch
            if(text == "카카오톡 봇") return@launch

            // Awaited at once, so processChatMessage runs to completion within this coroutine.
            val job = async {

                processChatMessage(title, room, text,time,extras,  iconImage,iconImageUri,chattingDao,iconBitmap,iconImageName,action, act)
            }
            job.await()
        }
    }

    /**
     * Runs replyMessageProcess on the IO dispatcher and suspends until it returns, passing the
     * withContext scope as its first argument.
     */
    suspend fun replyMessage( chattingDao : ChattingDao, roomname : String, text : String, act: NotificationCompat.Action?, act2: Notification.Action?, username : String){
        withContext(Dispatchers.IO){
            replyMessageProcess(this, roomname, text, act, act2, username, chattingDao)
        }
    }

    /**
     * Does one-time setup on the first bind: system services, the device-state receiver, the shake
     * handler and the status listener, then marks the service initialized. isInitialized lives in
     * the companion, so a bind while it is still true skips setup entirely.
     */
    override fun onBind(intent: Intent): IBinder? {
        if (isInitialized) {
            return super.onBind(intent)
        }

        audioMan = getSystemService(AUDIO_SERVICE) as AudioManager
        telephony = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
        val filter = IntentFilter(Intent.ACTION_HEADSET_PLUG)
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        // The receiver stays registered until onUnbind.
        registerReceiver(stateReceiver, filter)

        // A shake tags every queued entry SHAKE and stops the engine, which also discards
        // everything still queued in it.
        shake.setOnShake {
            Log.i(TAG, "TTS silenced by shake")
            synchronized(ttsQueue) {
                for (info in ttsQueue.values) {
                    info.addIgnoreReason(IgnoreReason.SHAKE)
                }
            }
            tts?.stop()
        }
        registerOnStatusChangeListener(statusListener)

        // Notifies every status listener, including the one registered just above.
        setInitialized(true)
        return super.onBind(intent)
    }

    /**
     * Reverses onBind only if setup ran. Returning false means onRebind is not called, so a later
     * bind goes through onBind again.
     */
    override fun onUnbind(intent: Intent): Boolean {
        if (isInitialized) {
            tts?.stop()
            unregisterReceiver(stateReceiver)
            setInitialized(false)
            unregisterOnStatusChangeListener(statusListener)
        }
        return false
    }

    /**
     * Clearing tts after shutdown makes any later speak call record SERVICE_STOPPED.
     */
    override fun onDestroy() {
        tts?.shutdown()
        tts = null
        super.onDestroy()
    }

    /**
     * START_STICKY asks the system to recreate the service if it is killed while started.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return START_STICKY
    }

    /**
     * Every change of the flag is passed on to the registered status listeners.
     */
    private fun setInitialized(initialized: Boolean) {
        isInitialized = initialized
        onStatusChanged()
    }

    /**
     * Reads PowerManager on each call and writes the result into the shared flag, replacing
     * whatever the receiver last set.
     */
    private fun isScreenOn():Boolean {
        isScreenOn = CheckScreen.isScreenOn
        return isScreenOn
    }

    /**
     * State here is shared by every instance in the process: the initialization flag that gates
     * onBind setup, the last screen state, and the status listener list.
     */
    companion object {
        private var isInitialized : Boolean = false
        private var isScreenOn : Boolean = false
        internal val TAG: String? = ChatbotNotificationListenerService::class.simpleName

        val isRunning: Boolean
            get() = isInitialized

        private val statusListeners : MutableList<OnStatusChangeListener> = ArrayList()

        fun registerOnStatusChangeListener(listener: OnStatusChangeListener) {
            statusListeners.add(listener)
        }

        fun unregisterOnStatusChangeListener(listener: OnStatusChangeListener) {
            statusListeners.remove(listener)
        }

        private fun onStatusChanged() {
            for (listener in statusListeners) {
                listener.onStatusChanged()
            }
        }

        /**
         * Flips the stored voice-enabled flag and notifies the listeners, which may stop speech in
         * progress.
         */
        fun toggleSuspend() {
            SharedPref.setVoiceEnabled(!SharedPref.getVoiceEnabled())
            onStatusChanged()
        }
    }
}

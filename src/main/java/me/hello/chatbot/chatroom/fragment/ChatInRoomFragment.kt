/*
 * Shows one chat room's stored messages in a list and refreshes them from the chatting database
 * while the fragment is started: onStart launches a loop in chatScope that calls updateMessages,
 * which loads rows on the IO dispatcher, turns them into Message objects through
 * loadMessageFromDb, and appends only the rows beyond the count already shown. onCreate must run
 * first, since it sets roomName, the database and the image loader. onViewCreated then builds the
 * adapter before any refresh can touch it. When roomName equals SEND_GROUP_KATALK, the room is not
 * polled; the screen instead shows a text input whose text is handed to another app through
 * sendText. Search, gallery, image viewer, delete and copy actions all read the currentMessages
 * snapshot that the refresh loop keeps replacing.
 */
package me.hello.chatbot.chatroom.fragment

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.stfalcon.imageviewer.StfalconImageViewer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.hello.chatbot.OpenChatApp
import me.hello.chatbot.R
import me.hello.chatbot.chatroom.ChatActivity
import me.hello.chatbot.chatroom.SEND_GROUP_KATALK
import me.hello.chatbot.chatutils.commons.ImageLoader
import me.hello.chatbot.chatutils.messages.MessageInput
import me.hello.chatbot.chatutils.messages.MessagesList
import me.hello.chatbot.chatutils.messages.MessagesListAdapter
import me.hello.chatbot.data.Message
import me.hello.chatbot.data.User
import me.hello.chatbot.extensions.getImageRes
import me.hello.chatbot.extensions.hideKeyboard
import me.hello.chatbot.extensions.isFreeApp
import me.hello.chatbot.extensions.isValidUrl
import me.hello.chatbot.extensions.openKeyboard
import me.hello.chatbot.extensions.sendTextWithPackage
import me.hello.chatbot.gallery.GalleryActivity
import me.hello.chatbot.persistence.ChattingDatabase
import me.hello.chatbot.util.getAppType
import me.hello.chatbot.util.startTimer

class ChatInRoomFragment : Fragment() {

    /**
     * Set in initAdapter from onViewCreated; updateMessages and every click handler assume it is
     * already initialised.
     */
    lateinit var messagesAdapter: MessagesListAdapter<Message>
    var chattingDatabase: ChattingDatabase? = null
    var roomName = ""
    /**
     * Updated by the selection-mode callback in initAdapter.
     */
    private var selectionCount = 0
    /**
     * Parent of the polling loop only. onStop cancels its children but not the job itself, so a
     * later onStart can launch into the same scope again.
     */
    private var chatJob: CompletableJob = SupervisorJob()
    private var chatScope: CoroutineScope = CoroutineScope(Dispatchers.Main + chatJob)
    /**
     * Last list read from the database, in database order. Its size is the count of rows already
     * shown, and updateMessages uses it to find new rows.
     */
    var currentMessages: List<Message> = mutableListOf<Message>()
    protected val senderId: String = "0"
    protected var imageLoader: ImageLoader? = null
    private var oldScrollPosition = 0
    var currentSearchPosition = 0
    private var isLastItemVisible: Boolean = true // 현재 아이템이 가장 위에 있는 아이템이면 true
    /**
     * Separate from chatJob and never cancelled by onStop, so a delete started just before the
     * fragment stops still runs its database call.
     */
    private var job: CompletableJob = SupervisorJob()
    private var scope: CoroutineScope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Shows the jump-down button whenever the first fully visible row is not position 0, and hides
     * the new-message banner once it is. Position 0 is what lastMessageTextView and
     * downwardImageButton scroll to.
     */
    private val onScrollListener = object: RecyclerView.OnScrollListener(){
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val firstVisibleItemPosition =
                layoutManager.findFirstCompletelyVisibleItemPosition()
                // findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible,
                // which also counts as being at the end here.
                isLastItemVisible = firstVisibleItemPosition <= 0
            if (isLastItemVisible){
                requireView().findViewById<TextView>(R.id.lastMessageTextView).visibility = View.GONE
                requireView().findViewById<ImageButton>(R.id.downwardImageButton).visibility = View.GONE
            }else{
               requireView().findViewById<ImageButton>(R.id.downwardImageButton).visibility = View.VISIBLE
            }
        }
    }
    /**
     * Search hits in currentMessages order. It is rebuilt by clickSearch and indexed by
     * currentSearchPosition.
     */
    var messageFinded = ArrayList<Message>()
    var availableModels = MutableLiveData<List<String>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument leaves an empty room name, which queries the database for that name.
        roomName = arguments?.getString("roomname") ?:""
        chattingDatabase = (activity?.application as OpenChatApp).chattingDatabase
        // A null or empty URL loads nothing. A value containing ic_action_ is resolved through
        // getImageRes and loaded from the result; any other value is loaded by Glide as a URL.
        imageLoader = ImageLoader { imageView, url, _ ->
            if (!url.isNullOrEmpty()){
                if (url.contains("ic_action_")){
                    Glide.with(imageView.context).load(getImageRes(url, imageView.context)).into(imageView)
                }else{
                    Glide.with(imageView.context).load(url).into(imageView)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // A null container makes the comparison false, so the katalk layout is used.
        return if (container?.context?.let { getAppType(it) } == "line") {
            inflater.inflate(R.layout.fragment_line_chat_in_room, container, false)
        } else{
            inflater.inflate(R.layout.fragment_katalk_chat_in_room, container, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAdapter(view.context)
        (activity as? ChatActivity)?.loadInterstitialAd()

        // The two layouts have different guide image views, so the view id must match the layout
        // chosen in onCreateView.
        if (getAppType(view.context) == "line"){
            val lang = Locale.getDefault().language
            // Only ja and zh are told apart. Every other language, for example en, falls back to
            // the jp image.
            val gliderId = when{
                lang == "ja" -> {
                    R.drawable.jp_group_share
                }
                lang == "zh" -> {
                    R.drawable.tw_group_share
                }
                else -> R.drawable.jp_group_share
            }
            Glide.with(view.context).load(gliderId).into(requireView().findViewById<ImageView>(R.id.guideImageView))
        }else{
            Glide.with(view.context).load(R.drawable.bg_group_chat).into(requireView().findViewById<ImageView>(R.id.guideImageView2))
        }


        requireView().findViewById<ImageView>(R.id.chatInRoomDeleteButton).setOnClickListener {
            messagesAdapter.setIsDeleteButtonShown()
            messagesAdapter.notifyDataSetChanged()
        }
        if (isSendGroupKatalk()){
            requireView().findViewById<ImageView>(R.id.imageHistoryButton).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.chatroomTitleView).text = getString(R.string.send_to_group_talk)
            requireView().findViewById<MessageInput>(R.id.input).visibility = View.VISIBLE
            requireView().findViewById<MessageInput>(R.id.input).inputEditText.hint = getString(R.string.send_to_group_talk_hint)
            requireView().findViewById<ScrollView>(R.id.groupMsgGuideLayout).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.chatInRoomDeleteButton).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.searchImageView).visibility = View.GONE
        }else{
            // Only regular rooms get the title, gallery, scroll listener and jump handlers from
            // setUpViews. The group-send mode skips it, so its list has no scroll listener.
            requireView().findViewById<ScrollView>(R.id.groupMsgGuideLayout).visibility = View.GONE
            setUpViews()
            requireView().findViewById<MessageInput>(R.id.input).inputEditText.hint = getString(R.string.input_message)
            requireView().findViewById<MessageInput>(R.id.input).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.chatInRoomDeleteButton).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.searchImageView).visibility = View.VISIBLE
        }

        view.findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            activity?.let { hideKeyboard(it, requireView().findViewById<EditText>(R.id.searchEditText2)) }
            parentFragmentManager.popBackStack()
        }

        view.findViewById<ImageView>(R.id.searchImageView).setOnClickListener {
            if (requireView().findViewById<LinearLayout>(R.id.searchInputLayout).visibility == View.VISIBLE) {
                requireView().findViewById<LinearLayout>(R.id.searchInputLayout).visibility = View.GONE
                activity?.let { hideKeyboard(it, requireView().findViewById<EditText>(R.id.searchEditText2)) }
            } else {
                requireView().findViewById<LinearLayout>(R.id.searchInputLayout).visibility = View.VISIBLE
                requireView().findViewById<EditText>(R.id.searchEditText2).requestFocus()
                activity?.let { openKeyboard(it, requireView().findViewById<EditText>(R.id.searchEditText2)) }
            }
        }

        // Returns true for every action, so the editor consumes all of them, but only the search
        // action runs a search.
        requireView().findViewById<EditText>(R.id.searchEditText2).setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                clickSearch()
            }
            true
        }

        requireView().findViewById<ImageView>(R.id.searchUpButton).setOnClickListener {
            upAndDown(true)
        }

        requireView().findViewById<ImageView>(R.id.searchDownButton).setOnClickListener {
            upAndDown(false)
        }

        requireView().findViewById<ImageView>(R.id.searchCloseView).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.searchInputLayout).visibility = View.GONE
            activity?.let { hideKeyboard(it, requireView().findViewById<EditText>(R.id.searchEditText2)) }
        }

    }

    /**
     * Each search starts from an empty hit list and position 0, so the up and down buttons only
     * step through the latest query.
     */
    private fun clickSearch(){
        messageFinded.clear()
        currentSearchPosition = 0
        requireView().findViewById<EditText>(R.id.searchEditText2).text?.run {
            if (isNotEmpty()) {
                requireView().findViewById<ImageView>(R.id.searchUpButton).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.searchDownButton).visibility = View.VISIBLE
                // Plain case-sensitive substring match. Image messages have null text and never
                // match; for example, query "hi" matches "this" but not "Hi".
                val result = currentMessages.filter { it.text?.contains(toString()) == true }
                messageFinded.addAll(result)
                // Scrolls to the first hit in database order and hides the keyboard. With no hits,
                // the step buttons are hidden again and a toast is shown.
                if (messageFinded.size > 0) {
                    currentSearchPosition = 0
                    activity?.let {
                        messageFinded[0].let { msg ->
                            requireView().findViewById<MessagesList>(R.id.messagesList).smoothScrollToPosition(messagesAdapter.getItemPosition(msg))
                            requireView().findViewById<MessagesList>(R.id.messagesList).smoothScrollToPosition(messagesAdapter.getItemPosition(msg))
                            hideKeyboard(it, requireView().findViewById<EditText>(R.id.searchEditText2))
                        }
                    }
                } else {
                    requireView().findViewById<ImageView>(R.id.searchUpButton).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.searchDownButton).visibility = View.GONE
                    Toast.makeText(context, getString(R.string.cannot_find_search_result), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Moves through messageFinded by one step. Up goes to higher indices and down to lower ones;
     * both edges show a toast instead of moving. With 3 hits starting at 0, pressing up moves to
     * 1, then 2, and a third press only shows the toast.
     */
    private fun upAndDown(isUp: Boolean) {
        if (messageFinded.isEmpty()) {
            return
        }
        if (isUp) {
            // Moving up needs a next index inside the list: with size 3 and position 2, 3 > 3
            // fails.
            if (messageFinded.size > currentSearchPosition + 1) {
                currentSearchPosition += 1
                messageFinded[currentSearchPosition].run {
                    val firstItemFirstPosition = messagesAdapter.getItemPosition(this)
                    (requireView().findViewById<MessagesList>(R.id.messagesList).layoutManager as LinearLayoutManager)
                        .scrollToPositionWithOffset(firstItemFirstPosition, 0)
                    requireView().findViewById<MessagesList>(R.id.messagesList).smoothScrollToPosition(messagesAdapter.getItemPosition(this))
                }
            } else {
                Toast.makeText(context, getString(R.string.cannot_find_search_result), Toast.LENGTH_SHORT).show()
            }
        } else {
            // Moving down stops at index 0, so pressing down right after a search always shows the
            // toast.
            if (currentSearchPosition - 1 >= 0) {
                currentSearchPosition -= 1
                messageFinded[currentSearchPosition].run {
                    val firstItemFirstPosition = messagesAdapter.getItemPosition(this)
                    (requireView().findViewById<MessagesList>(R.id.messagesList).layoutManager as LinearLayoutManager)
                        .scrollToPositionWithOffset(firstItemFirstPosition, 0)
                }
            } else {
                Toast.makeText(context, getString(R.string.cannot_find_search_result), Toast.LENGTH_SHORT).show()
            }
        }
        // Reached after every move or toast, but not when there are no hits, since that case
        // returns early.
        activity?.let { hideKeyboard(it, requireView().findViewById<EditText>(R.id.searchEditText2)) }
    }

    /**
     * Wires the controls of a regular room. It needs the view and messagesAdapter to exist, so it
     * is called from onViewCreated after initAdapter.
     */
    private fun setUpViews() {
        requireView().findViewById<TextView>(R.id.chatroomTitleView).text = roomName

        requireView().findViewById<ImageView>(R.id.imageHistoryButton).setOnClickListener {
            // Collects the image URLs of the current snapshot in database order, dropping
            // text-only messages, and passes them as the images extra.
            val images = arrayListOf<String>().apply {
                addAll(currentMessages.map { it.imageUrl ?: "" }.filter { it.isNotEmpty() })
            }
            val galleryIntent = Intent(it.context, GalleryActivity::class.java)
            galleryIntent.putStringArrayListExtra("images", images)
            startActivity(galleryIntent)
        }

        requireView().findViewById<MessagesList>(R.id.messagesList).addOnScrollListener(onScrollListener)

        requireView().findViewById<TextView>(R.id.lastMessageTextView).setOnClickListener {
            requireView().findViewById<MessagesList>(R.id.messagesList).scrollToPosition(0)
        }

        // Returns to position 0 and also resets the search cursor, so the next step starts from
        // the first hit again.
        requireView().findViewById<ImageButton>(R.id.downwardImageButton).setOnClickListener {
            oldScrollPosition = 0
            currentSearchPosition = 0
            requireView().findViewById<MessagesList>(R.id.messagesList).scrollToPosition(oldScrollPosition)
        }
    }

    /**
     * Does nothing once the fragment is detached. The line app type passes the naver.line package
     * to sendTextWithPackage, and every other type uses its default.
     */
    private fun sendText(text: String) {
        activity?.let {
            if (getAppType(it) == "line") {
                sendTextWithPackage(text, it, getString(R.string.appname), "naver.line")
            } else {
                sendTextWithPackage(text, it, getString(R.string.appname))
            }
        }
    }

    /**
     * Runs once per view creation. The input listener, click handlers and adapter are all attached
     * here before the list gets its adapter.
     */
    private fun initAdapter(context: Context) {
        // Empty or null input is ignored. Returning true in both cases tells MessageInput the
        // input was accepted.
        requireView().findViewById<MessageInput>(R.id.input).setInputListener { input ->
            if (!input.isNullOrEmpty()) {
                sendText(input.toString())
            }
            true
        }

        // senderId is the constant "0" and imageLoader comes from onCreate, so onCreate must
        // already have run.
        messagesAdapter = MessagesListAdapter(senderId, imageLoader, context)
        messagesAdapter.enableSelectionMode { count ->
            selectionCount = count
        }
        messagesAdapter.disableSelectionMode()
        // Long-press copying is only registered when isFreeApp returns false. Messages without
        // text are skipped.
        if (!isFreeApp()) {
            messagesAdapter.setOnMessageLongClickListener {
                it.run {
                    if (text != null) {
                        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("simple text", text)
                        clipboard.setPrimaryClip(clip)
                        Toast.makeText(context, "텍스트가 복사되었습니다.", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        // A message can trigger both branches: a valid URL in its text opens a view intent, and a
        // non-empty imageUrl opens the image viewer. A missing handler for the URL only shows a
        // toast.
        messagesAdapter.setOnMessageClickListener { message ->
            if (isValidUrl(message.text)) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(message.text))
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(context, getString(R.string.text_wrong_url), Toast.LENGTH_SHORT).show()
                }
            }
            if (!message.imageUrl.isNullOrEmpty()) {
                val dateFormat = SimpleDateFormat("yyyy/MM/dd hh:mm")
                val view = ImageOverlayView(context)
                view.setTitle(message.user.name)
                view.setDate(dateFormat.format(message.createdAt))
                view.setImageView(message.user.avatar)
                // Same filter as imageMessages in the change listener below (null or empty imageUrl removed),
                // so a viewer position indexes the same message in both lists. For example, with
                // image messages at list indices 1 and 4, viewer position 1 maps to the message at
                // index 4.
                val imageUrls = currentMessages.map {
                    it.imageUrl ?: ""
                }.filter { it.isNotEmpty() }

                // indexOf returns the first matching URL, so if two messages share an image, the
                // viewer opens at the earlier one.
                val start = imageUrls.indexOf(message.imageUrl ?: "")
                StfalconImageViewer.Builder<String>(context, imageUrls){ imageView, image ->
                    Glide.with(imageView.context).load(image).into(imageView)
                }
                .withImageChangeListener { position ->
                    val imageMessages = currentMessages.filter { it.imageUrl.isNullOrEmpty().not() }
                    view.setTitle(imageMessages.get(position).user.name)
                    view.setDate(dateFormat.format(imageMessages.get(position).createdAt))
                    view.setImageView(imageMessages.get(position).user.avatar)
                }
                .withOverlayView(view)
                .withStartPosition(start)
                .show()
            }
        }

        requireView().findViewById<MessagesList>(R.id.messagesList).setAdapter(messagesAdapter)
    }

    /**
     * Called from the polling loop on the main dispatcher; only the database read moves to IO. It
     * assumes rows are only appended, so with 5 shown and 7 loaded, subList(5, 7) yields the two
     * new rows. An equal or smaller count changes nothing.
     */
    suspend fun updateMessages() {
        val messages = withContext(Dispatchers.IO) { loadMessageFromDb()}
        // The first load fills the adapter in one call. Later loads only add the difference, so
        // rows already on screen are not rebuilt.
        if (currentMessages.isEmpty()) {
            currentMessages = messages.toMutableList()
            messagesAdapter.addToEnd(currentMessages, true)
        }else{
            if (currentMessages.size < messages.size){
                // Each new row is added one at a time in database order, and the banner then shows
                // the last of them.
                val newMsgs = messages.subList(currentMessages.size, messages.size)
                newMsgs.forEach{
                    messagesAdapter.addToStart(it, false)
                }
                requireView().findViewById<TextView>(R.id.lastMessageTextView)?.visibility = View.VISIBLE
                // For example, a new image-only message from Tom shows "Tom / message", while a
                // text "hello" shows "Tom : hello".
                requireView().findViewById<TextView>(R.id.lastMessageTextView)?.text = newMsgs.last().let {
                    if (it.text.isNullOrEmpty())
                        "${it.user.name} / message"
                    else
                        "${it.user.name} : ${it.text}"
                }
                currentMessages = messages.toMutableList()
            }
        }

        // Registered again on every refresh, which replaces the previous listener. The database
        // delete runs on IO, and the adapter and snapshot change back on the main dispatcher.
        messagesAdapter.setOnMessageDeleteClickListener { msg ->
            scope.launch(Dispatchers.IO) {
                chattingDatabase?.chattingDao()?.deleteChattingById(msg.id)
                withContext(Dispatchers.Main) {
                    messagesAdapter.delete(msg)
                    // Keeps the count in step with the table, so the next new row is still seen.
                    currentMessages = currentMessages.filter { it.id != msg.id }
                }
            }
        }
    }

    /**
     * Runs blocking database work, so updateMessages calls it inside withContext(Dispatchers.IO).
     * A null database or dao yields an empty list rather than an error.
     */
    fun loadMessageFromDb(): List<Message>{
        return chattingDatabase?.chattingDao()?.getChattingsByRoomname(roomName)?.map {
            // A row with an empty image string becomes a text message. Otherwise the text is set
            // to null and the row's image string is attached, so such rows show as images and
            // never match a search.
            if (it.image.isEmpty()) {
                Message(it.id, User(it.id, it.name, it.icon, true), it.text, Date(it.createTime))
            } else {
                Message(it.id, User(it.id, it.name, it.icon, true), null, Date(it.createTime)).also { msg ->
                    msg.image = Message.Image(it.image)
                }
            }
        } ?: mutableListOf()
    }

    /**
     * Hands control to the activity's ad only when the host is a ChatActivity, before the fragment
     * detaches.
     */
    override fun onDetach() {
        (activity as? ChatActivity)?.showAd()

        super.onDetach()
    }

    /**
     * Polling starts each time the fragment becomes visible, except in the group-send mode, which
     * has no stored room to read.
     */
    override fun onStart() {
        super.onStart()
        if (!isSendGroupKatalk()){
            chatScope.launch {
                // Both arguments to startTimer are 1000L. Each tick runs updateMessages on the
                // main dispatcher of chatScope.
                startTimer(1000L, 1000L) {
                    updateMessages() }
            }
        }
    }

    private fun isSendGroupKatalk() :Boolean{
        return roomName == SEND_GROUP_KATALK
    }

    override fun onStop() {
        super.onStop()
        // Stops the polling loop while the fragment is not visible, keeping chatJob usable for the
        // next onStart.
        chatJob.cancelChildren()
    }
}

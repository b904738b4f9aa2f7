// Stand-in for the kotlin-android-extensions synthetic views of layout item_command_raw (plugin unusable with Kotlin 1.9).
package kotlinx.android.synthetic.main.item_command_raw.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import me.hello.chatbot.R

val View.groupLayout: LinearLayout get() = findViewById(R.id.groupLayout)
val View.personLayout: LinearLayout get() = findViewById(R.id.personLayout)
val View.widgetLayout: LinearLayout get() = findViewById(R.id.widgetLayout)
val View.senderListTextView: TextView get() = findViewById(R.id.senderListTextView)
val View.roomListTextView: TextView get() = findViewById(R.id.roomListTextView)
val View.receiveMsgTypeTextView: TextView get() = findViewById(R.id.receiveMsgTypeTextView)
val View.receiveTextTextView: TextView get() = findViewById(R.id.receiveTextTextView)
val View.replyTextTextView: TextView get() = findViewById(R.id.replyTextTextView)
val View.platformTypeTextView: TextView get() = findViewById(R.id.platformTypeTextView)
val View.platformTypeImageView: ImageView get() = findViewById(R.id.platformTypeImageView)
val View.botOnOffSwitchButton: SwitchCompat get() = findViewById(R.id.botOnOffSwitchButton)

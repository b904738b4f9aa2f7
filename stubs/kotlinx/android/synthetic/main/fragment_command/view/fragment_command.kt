// Stand-in for the kotlin-android-extensions synthetic views of layout fragment_command (plugin unusable with Kotlin 1.9).
package kotlinx.android.synthetic.main.fragment_command.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import me.hello.chatbot.R

val View.commandRecyclerView: RecyclerView get() = findViewById(R.id.commandRecyclerView)
val View.temp2Button: View get() = findViewById(R.id.temp2Button)
val View.tempButton: View get() = findViewById(R.id.tempButton)
val View.addCommandFab: FloatingActionButton get() = findViewById(R.id.addCommandFab)
val View.emptyLayout: View get() = findViewById(R.id.emptyLayout)

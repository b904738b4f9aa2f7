/*
 * Lists the installed apps with a search field, and a tap on a row flips that app's enabled flag.
 * onViewCreated wires the adapter, the list and the search box, then loads the packages off the
 * main thread. Each package goes through findOrAddApp, which returns the stored entry or saves a
 * new enabled one. The results are sorted by label and then filtered by whatever was typed
 * meanwhile.
 */
package me.hello.chatbot.allmsg.applist

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.hello.chatbot.OpenChatApp
import me.hello.chatbot.R
import me.hello.chatbot.allmsg.data.AppInformationData
import me.hello.chatbot.allmsg.data.NotiAppDatabase

/**
 * The installed apps with a check box each: a tap switches reading that app's notifications
 * aloud on or off.
 */
class AppList2Fragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_app_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val searchEditText = view.findViewById<EditText>(R.id.appSearchEditText)
        // lateinit lets the click lambda refer to the adapter, which is assigned only after that
        // lambda has been passed to its constructor.
        lateinit var adapter: AppListAdapter
        adapter = AppListAdapter(emptyList()) { app ->
            app.setEnabled(!app.enabled, true)
            // Redraws every row so the tapped app's check box shows its new state.
            adapter.notifyDataSetChanged()
        }
        view.findViewById<RecyclerView>(R.id.appRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        // Filter calls made before loading finishes work on the initial empty list.
        searchEditText.doAfterTextChanged { adapter.filter(it.toString()) }

        val packageManager = view.context.packageManager
        // The view lifecycle scope cancels the load when the view is destroyed, so the result
        // never reaches a dead adapter.
        viewLifecycleOwner.lifecycleScope.launch {
            // The package query and one database lookup, and possibly a write, per app run on the
            // IO dispatcher. The assignment happens back on the main thread.
            adapter.originList = withContext(Dispatchers.IO) {
                // mapNotNull drops packages that findOrAddApp cannot resolve, for example one
                // uninstalled since it was listed.
                packageManager.getInstalledApplications(0)
                    .mapNotNull { findOrAddApp(it.packageName) }
                    .sortedBy { it.label.lowercase() }
            }
            // Reapplies the current search text now that originList is filled.
            adapter.filter(searchEditText.text.toString())
        }
    }

    companion object {
        /**
         * The saved entry of the package, else a new one, enabled, under the app's label; null
         * when the package is not installed.
         */
        fun findOrAddApp(packageName: String): AppInformationData? {
            val appDao = NotiAppDatabase.db.appDao
            // An existing entry is returned as stored, keeping its enabled state.
            appDao.findApp(packageName)?.let { return it }
            val packageManager = OpenChatApp.appContext.packageManager
            val info = try {
                packageManager.getApplicationInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                // Nothing is saved for a package that PackageManager does not know.
                return null
            }
            val label = packageManager.getApplicationLabel(info).toString()
            appDao.addOrUpdateApp(AppInformationData(packageName = packageName, label = label, isEnabled = true))
            // Reads the entry back so the caller gets the row as the database holds it.
            return appDao.findApp(packageName)
        }
    }
}

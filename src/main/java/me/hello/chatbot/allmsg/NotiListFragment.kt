/*
 * Shows stored notifications in a paged list that can be narrowed by app label and by date range,
 * with all data access going through a ViewModel built from the database DAO. onCreateView must
 * run first, because it sets up the ViewModel that every listener in onViewCreated uses. Tapping
 * the filter text asks the ViewModel for labels, and each new label list opens a picker dialog
 * whose choice sets the label filter. A separate date-picker activity returns start and end millis
 * through a result launcher, which sets the time filter. Each paged data emission goes to the
 * adapter, and its load state decides whether the empty-state text or the list is shown.
 */
package me.hello.chatbot.allmsg

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import me.hello.chatbot.R
import me.hello.chatbot.allmsg.data.NotiAppDatabase
import java.text.DateFormat
import java.util.Date

class NotiListFragment : Fragment() {
    private lateinit var viewModel: MyViewModel
    private lateinit var recyclerView: RecyclerView
    /**
     * Created when the fragment is constructed rather than with the view, so the same adapter is
     * reattached if the view is recreated.
     */
    private val notiAdapter: NotiAdapter = NotiAdapter(this)
    private lateinit var emptyTextView: TextView
    private lateinit var filterTextView: TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val repository = NotiAppDatabase.db.appDao
        val viewModelFactory = MyViewModelFactory(repository)
        // Scoping the ViewModel to this fragment keeps one instance across configuration changes,
        // so the factory only runs when no instance exists yet.
        viewModel = ViewModelProvider(this, viewModelFactory).get(MyViewModel::class.java)
        return inflater.inflate(R.layout.fragment_noti_list, container, false)
    }

    /**
     * Forwards the id to the ViewModel's deleteById and does nothing else.
     */
    fun deleteNotiById(id: Int) {
        viewModel.deleteById(id)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(com.allabout.katok.R.id.recyclerView)
        emptyTextView = view.findViewById(com.allabout.katok.R.id.emptyTextView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = notiAdapter
        filterTextView = view.findViewById(com.allabout.katok.R.id.filterTextView)
        val mainFab = view.findViewById<ImageView>(com.allabout.katok.R.id.mainFab)
        mainFab.setOnClickListener {
            // Runs in the fragment's lifecycleScope on the IO dispatcher, so the delete call stays
            // off the main thread and is cancelled if the fragment is destroyed.
            lifecycleScope.launch(Dispatchers.IO) {
                viewModel.deleteAllNoties()
            }
        }
        val clearTextView = view.findViewById<TextView>(R.id.clearTextView)
        datePickerTextView = view.findViewById(R.id.datePickerTextView)
        datePickerTextView.setOnClickListener {
            DatePickerActivity.startActivity(it.context, dateStartForResult)
        }

        val allText = getString(R.string.all_text)


        clearTextView.setOnClickListener {
            // The pair (0, 0) is the same value the date callback ends up sending when the picker
            // returns no data.
            viewModel.setEndTimeFilter(0, 0)
            viewModel.setAppLabelFilter(null)
            filterTextView.text = allText
            datePickerTextView.text = "날짜 선택"
        }

        // Runs on each new label list. "All" is put at index 0, so the first dialog entry always
        // clears the app filter.
        viewModel.appLabelsLiveData.observe(viewLifecycleOwner) { appLabels ->
            val list: MutableList<String> = viewModel.appLabelsLiveData.value?.toMutableList() ?: mutableListOf()

            // An empty label list resets to the unfiltered state without showing a dialog.
            if (list.isNullOrEmpty()) {
                filterTextView.text = allText
                viewModel.setAppLabelFilter(null)
            } else {
                // For labels ["A", "B"], the dialog shows [All, A, B]; picking A sets the filter
                // to "A", and picking All clears it.
                list.add(0, allText)
                MaterialDialog(view.context).show {
                    title(R.string.filter)
                    cornerRadius(15f)
                    listItems(items = list) { _, _, text ->
                        if (text.isEmpty() || text == allText) {
                            filterTextView.text = allText
                            viewModel.setAppLabelFilter(null)
                        } else {
                            filterTextView.text = text.toString()
                            viewModel.setAppLabelFilter(text.toString())
                        }
                    }
                }
            }
        }
        filterTextView.setOnClickListener {
            viewModel.getAppLabels() // 이 코드는 데이터를 가져오는 작업을 트리거합니다.
        }

        viewModel.pagedData.observe(viewLifecycleOwner) {
            // Paging needs the fragment lifecycle here so that submission is tied to it.
            notiAdapter.submitData(lifecycle, it)

            viewLifecycleOwner.lifecycleScope.launch {
                notiAdapter.loadStateFlow
                    .distinctUntilChangedBy { it.refresh }  // 데이터 로딩 상태 변화가 있을 경우에만 수행
                    .filter { it.refresh is LoadState.NotLoading }  // 실제로 로딩이 멈췄을 때에만 수행
                    .collect {
                        withContext(Dispatchers.Main) {
                            // This check runs only after a refresh has finished, so an empty
                            // adapter at that point means the current filters match nothing.
                            val hasItems = notiAdapter.itemCount != 0
                            emptyTextView.visibility = if (hasItems) View.GONE else View.VISIBLE
                            recyclerView.visibility = if (hasItems) View.VISIBLE else View.GONE
                        }
                    }
            }
        }
        // Called after the observers are attached, so the screen starts with no app label filter.
        viewModel.setAppLabelFilter(null)
    }

    class MyViewModelFactory(private val repository: NotiAppDatabase.AppDao) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Only MyViewModel can be created; a request for any other class reaches the throw
            // below.
            if (modelClass.isAssignableFrom(MyViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return MyViewModel(repository) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }


    companion object {

        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            NotiListFragment().apply {
                arguments = Bundle()
            }
    }
    private lateinit var datePickerTextView: TextView



    /**
     * Registered as a property initializer because an activity result launcher must be registered
     * before the fragment is started; the callback writes to datePickerTextView, which
     * onViewCreated assigns.
     */
    private val dateStartForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if(result.resultCode == Activity.RESULT_OK){
            // If the result has no data or no extras, both times fall back to 0, which gives epoch
            // dates in the label and the filter pair (0, 0).
            val startTime = result.data?.getLongExtra("result1", 0) ?: 0
            val endTime = result.data?.getLongExtra("result2", 0) ?: 0
            // Uses the default locale's date-only format, so the label omits the time of day.
            val startDateString: String = java.text.DateFormat.getDateInstance().format(Date(startTime))
            val endDateString: String = java.text.DateFormat.getDateInstance().format(Date(endTime))
            datePickerTextView.text = "$startDateString ~ $endDateString"
            viewModel.setEndTimeFilter(startTime, endTime)
            Log.e("test", "Result1: $startTime, Result2: $endTime")
        }
    }

}

package me.hello.chatbot.allmsg.applist

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import me.hello.chatbot.R
import me.hello.chatbot.allmsg.data.AppInformationData

class AppListAdapter(
    var originList: List<AppInformationData>,
    val listener: (AppInformationData) -> Unit
) :
    RecyclerView.Adapter<AppListAdapter.AppListViewHolder>() {
    // RecyclerView에 표시할 데이터 항목 리스트
    var filteredList: List<AppInformationData> = originList

    // 데이터 필터링을 위한 메소드
    fun filter(query: String) {
        // An empty query shows every app; otherwise label or package name must contain the query,
        // ignoring case.
        val filteredList = if (query.isEmpty()) {
            originList
        } else {
            originList.filter { app ->
                app.label.contains(query, ignoreCase = true) ||
                        app.packageName.contains(query, ignoreCase = true)
            }
        }
        this.filteredList = filteredList
        // Any number of rows may change, so all are rebound.
        notifyDataSetChanged()
    }

    // 새로운 뷰 홀더 객체 생성
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppListViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.app_list_item, parent, false)
        return AppListViewHolder(view)
    }

    // 뷰 홀더의 데이터를 바인딩(교체)
    override fun onBindViewHolder(holder: AppListViewHolder, position: Int) {
        // Positions index the filtered list, not originList.
        val item = filteredList[position]
        holder.bind(item, listener)
    }

    override fun getItemCount(): Int = filteredList.size

    // 실제 UI 항목을 포함하는 내부 클래스
    class AppListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val appLabel: TextView = itemView.findViewById(R.id.app_label) // 앱 라벨을 표시하는 TextView
        private val appPackage: TextView = itemView.findViewById(R.id.app_package) // 앱 패키지 이름을 표시하는 TextView
        private val checkBox: CheckBox = itemView.findViewById(R.id.checkbox) // 체크박스

        // 데이터 항목을 뷰 홀더에 바인딩하는 메소드
        fun bind(item: AppInformationData, listener: (AppInformationData) -> Unit) {
            appLabel.text = item.label // 앱 라벨 설정
            if (item.label == "카카오톡") {
                Log.e("test", "? : ${item.enabled}")
            }
            appPackage.text = item.packageName // 앱 패키지 이름 설정
            // Throws if isEnabled is null.
            checkBox.isChecked = item.enabled // 체크박스 상태 설정

            // 아이템 클릭 시 동작을 정의하는 메소드
            itemView.setOnClickListener {
                Log.e("test", "item.isEnabled : ${item.isEnabled}")
                listener(item) // 클릭된 아이템 정보를 전달
            }
        }
    }
}

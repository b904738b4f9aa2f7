/*
 * Hosts the navigation graph behind a bottom navigation bar and shows the remaining reply count
 * from SharedHelper. On every resume it first checks for the Wear app and offers a store link if
 * it is missing. Only after that does it ask for storage permission, at most once per activity
 * instance. Back presses are routed by the current destination: the setting and guide screens
 * navigate to the command screen, and the command screen finishes the activity.
 */
package me.hello.chatbot

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import java.io.File
import kotlinx.android.synthetic.main.activity_main.*
import me.hello.chatbot.command.CommandFragment
import me.hello.chatbot.extensions.goToPlayStore
import me.hello.chatbot.extensions.isAppInstalled
import me.hello.chatbot.extensions.setUpWithNav
import me.hello.chatbot.guide.GuideFragment
import me.hello.chatbot.setting.SettingFragment
import me.hello.chatbot.util.BottomNavigationViewHelper
import me.hello.chatbot.util.SharedHelper

class MainActivity : AppCompatActivity() {

    // Storage permission is asked once per screen: a denial resumes the screen, which must not ask
    // again.
    private var storagePermissionAsked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        BottomNavigationViewHelper.disableShiftMode(bottom_nav_view)

        val navController = this.findNavController(R.id.my_nav_host_fragment)
        bottom_nav_view.setUpWithNav(navController)

        SharedHelper.initReplyLiveData()
        // The activity is the lifecycle owner, so the label updates only while the activity is at
        // least started, and the observer is removed on destroy.
        SharedHelper.canReplyCountLiveData.observe(this) {
            canReplyCountTextView.text = "응답 가능 횟수 : $it"
        }

        Glide.with(testImageView.context).load(File("/storage/emulated/0/test/1583845109187.jpg")).into(testImageView)

    }

    override fun onResume() {
        super.onResume()

        // The Wear app check comes first; storage permission is requested only once the app is
        // installed. onResume runs again after the dialog, the store or the permission prompt
        // closes, so the Wear check repeats; the permission is asked only once.
        if(!isAppInstalled(this, "com.google.android.wearable.app")){

            MaterialDialog(this)
                .message(text = "수신된 사진을 보려면 안드로이드 웨어 앱이 필요합니다.\n다운로드 하시겠습니까?")
                .positiveButton(text = "다운로드"){
                    goToPlayStore(this, "com.google.android.wearable.app")
                }
                .negativeButton(text = "취소"){

                }
                .cancelable(false)
                .show()

        }else if(!isAllowedStoragePermission() && !storagePermissionAsked){
            requestStoragePermission()
        }
    }

    private fun isAllowedStoragePermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestStoragePermission() {
        // This is set before the request so that the onResume following the prompt skips asking
        // again, whatever the answer was.
        storagePermissionAsked = true
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            1000
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // An empty result means the prompt was interrupted. Either that or a denial of the single
        // requested permission shows the toast. Any request code reaches this check.
        if(grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "권한을 설정해주셔야 사진이미지가 저장가능합니다.", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onBackPressed() {
        // Back never calls super here, so nothing happens on any destination other than the three
        // checked below.
        val fragment: Fragment? = getCurrentFragment()

        if (fragment is SettingFragment) {
            fragment.findNavController().navigate(R.id.action_settingFragment_to_commandFragment)
        }
        if (fragment is GuideFragment) {
            fragment.findNavController().navigate(R.id.action_guideFragment_to_commandFragment)
        }

        if (fragment is CommandFragment) {
            finish()
        }
    }

    fun getCurrentFragment(): Fragment? {
        // The outer manager finds the NavHostFragment, and its child manager holds the destination
        // fragment currently shown. The !! throws if the host is missing from the layout.
        return supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment)!!.childFragmentManager.findFragmentById(R.id.my_nav_host_fragment)
    }

}

/*
 * Shows a non-cancelable update prompt with the release notes, downloads the new package when the
 * user taps update, and hands the saved file to the system installer. show() fills the views and
 * wires the button, download() fetches the file through FileDownloader, downloadAgain() brings
 * back the notes and button panels, and startActivity() builds the install intent. The fields file
 * and isSuccess are shared by the download callbacks and the button: once both are set, a tap
 * installs the saved file instead of downloading again.
 */
package com.ixterel.zthx.driver.mvp.ui.dialog

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.FileProvider
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.ixterel.zthx.driver.R
import com.ixterel.zthx.driver.common.base.BaseActivity
import com.ixterel.zthx.driver.common.download.DownloadCallBack
import com.ixterel.zthx.driver.common.download.FileDownloader
import com.ixterel.zthx.driver.common.util.FileUtil
import com.ixterel.zthx.driver.mvp.model.entity.Constant
import com.ixterel.zthx.driver.mvp.model.entity.VersionInfo
import com.ixterel.zthx.driver.mvp.ui.adapter.VersionAdapter
import java.io.File

class VersionUpdateDialog(var activity:BaseActivity<*,*>,private val versionInfo: VersionInfo) :Dialog(activity){

    /**
     * Set only in onSuccess; startActivity() relies on it being non-null.
     */
    var file:File? = null
    /**
     * True only after a successful download; the button reads it to choose between installing and
     * downloading.
     */
    var isSuccess:Boolean = false
    /**
     * One release-note line per entry; stays empty when remark is null or empty, so the adapter
     * gets an empty list.
     */
    private var nameList:MutableList<String> = mutableListOf()
    /**
     * Target directory for the download, built once when the dialog is created.
     */
    private var filePath:String = "${FileUtil.externalFilesDir}/${FileUtil.download}"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_version_update)
    }

    /**
     * Views are looked up after super.show() because the content view is set in onCreate, which
     * runs during the first show.
     */
    override fun show() {
        super.show()
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val llRoot = findViewById<QMUILinearLayout>(R.id.ll_root)
        llRoot.radius = QMUIDisplayHelper.dpToPx(10)
        setCancelable(false)
        val tvVersionNum = findViewById<TextView>(R.id.tv_version_num)
        tvVersionNum.text = "V" + versionInfo.appCode

        val remark = versionInfo.remark
        if (!remark.isNullOrEmpty()){
            // A remark such as "Fix A\nFix B" becomes two list rows, "Fix A" and "Fix B".
            val split = remark.split("\n")
            nameList = split.toMutableList()
        }
        val listView = findViewById<ListView>(R.id.list_view)
        listView.adapter = VersionAdapter(activity,nameList)
        findViewById<Button>(R.id.btn_update).setOnClickListener {
            if (isSuccess && file != null){
                startActivity()
            }else{
                // Clears the flag before a new attempt, then hides the notes and buttons and shows
                // the progress panel.
                isSuccess = false
                val llContent = findViewById<LinearLayout>(R.id.ll_content)
                llContent.visibility = View.GONE
                val llStartUpdate = findViewById<LinearLayout>(R.id.ll_start_update)
                llStartUpdate.visibility = View.VISIBLE
                val llBottomButton = findViewById<LinearLayout>(R.id.ll_bottom_button)
                llBottomButton.visibility = View.GONE
                download()
            }
        }
    }

    private fun download(){
        // The file is saved as update.apk under filePath, and each callback posts its view work
        // through activity.runOnUiThread.
        FileDownloader.downloadFile("https://download.example:8019/sj/api/sys-app/download/${versionInfo.id}",filePath,"update.apk",0L,object:DownloadCallBack{
            override fun onProgress(progress: Int, total: Long) {
                activity.runOnUiThread {
                    findViewById<ProgressBar>(R.id.progressbar).progress = progress
                    // The same value drives the bar and the label, so 42 shows the bar at 42 and
                    // the text "42%".
                    findViewById<TextView>(R.id.tv_progress_num).text = "$progress%"
                }
            }

            override fun onSuccess(f: File) {
                activity.runOnUiThread {
                    file = f
                    startActivity()
                    isSuccess = true
                    downloadAgain()
                }
            }

            // A failed download leaves isSuccess false, so the next tap starts a fresh download.
            override fun onError(e: Exception?) {
                activity.runOnUiThread {
                    isSuccess = false
                    downloadAgain()
                }
            }
        })
    }

    /**
     * Resets the progress bar to 0 and restores the notes and button panels, with the button now
     * offering another download.
     */
    fun downloadAgain(){
        val progressbar = findViewById<ProgressBar>(R.id.progressbar)
        progressbar.progress = 0
        val llStartUpdate = findViewById<LinearLayout>(R.id.ll_start_update)
        llStartUpdate.visibility = View.GONE
        val llContent = findViewById<LinearLayout>(R.id.ll_content)
        llContent.visibility = View.VISIBLE

        val llBottomButton = findViewById<LinearLayout>(R.id.ll_bottom_button)
        llBottomButton.visibility = View.VISIBLE
        val btnUpdate = findViewById<Button>(R.id.btn_update)
        btnUpdate.text = "重新下载"
    }

    /**
     * Expects file to be set; the !! below throws if it is null.
     */
    internal fun startActivity(){
        val intent = Intent("android.intent.action.VIEW")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val uri:Uri?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            uri = FileProvider.getUriForFile(context, Constant.AUTHORITY, file!!)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
        }else{ //7.0以下
            uri = Uri.fromFile(file)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
        }
        context.startActivity(intent)
    }
}

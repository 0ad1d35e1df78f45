/*
 * Downloads an APK from a URL into the public Downloads directory and then opens it with the
 * system package installer. startDownloadingApk checks the URL and starts a DownloadNewVersion
 * task. That task shows a blocking dialog, streams the response to a file on a background thread
 * while publishing percentages, then dismisses the dialog and shows a toast. The bar field is set
 * in onPreExecute and read by the later callbacks, so it relies on AsyncTask running onPreExecute
 * first. A true result means both that the file was written and that the installer activity was
 * started.
 */
package manu.apps.eticket.classes

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import android.util.Log
import android.webkit.URLUtil
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

class DownloadUpdate(var context: Context) : AppCompatActivity() {

    fun startDownloadingApk(url: String, fileName: String = "App Update") {
        // An invalid URL is dropped silently, with no dialog and no toast.
        if (URLUtil.isValidUrl(url)) {
            DownloadNewVersion(context, url, fileName).execute()
        }
    }

    private class DownloadNewVersion(
        val context: Context,
        val downloadUrl: String,
        val fileName: String
    ) :
        AsyncTask<String?, Int?, Boolean>() {
        /**
         * Assigned only in onPreExecute, so onProgressUpdate and onPostExecute must not run before
         * it.
         */
        private lateinit var bar: ProgressDialog
        override fun onPreExecute() {
            super.onPreExecute()
            val dialog = ProgressDialog(context)
            dialog.setCancelable(false)
            dialog.setMessage("Downloading...")
            // Stays a spinner until the first progress value arrives, which happens only when the
            // server reports a content length.
            dialog.isIndeterminate = true
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
            bar = dialog
        }

        override fun onProgressUpdate(vararg values: Int?) {
            super.onProgressUpdate(*values)
            val progress = values[0]
            val percentage = if (progress != null) {
                bar.progress = progress
                // The final chunk gives 100, which shows the finishing text instead of a
                // percentage.
                if (progress > 99) "Finishing... " else "Downloading... $progress%"
            } else ""
            bar.isIndeterminate = false
            bar.max = 100
            bar.setMessage(percentage)
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            bar.dismiss()
            // The nullable result is treated as a failure when null.
            if (result != null && result) {
                Toast.makeText(context, "Download Done", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, "Error: Try Again", Toast.LENGTH_SHORT).show()
            }
        }

        override fun doInBackground(vararg params: String?): Boolean {
            // Kept as a Float so the percentage is computed in floating point. For example, 512000
            // of 1024000 bytes gives 51200000 / 1024000 = 50.
            var percentFinished = 0f

            try {
                val dirPath = "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)}/"
                val outputFile = File("$dirPath$fileName")
                // An earlier copy that can't be deleted is written over, or fails the download below
                if (outputFile.exists()) {
                    outputFile.delete()
                }
                val path = File(dirPath)
                if (!path.exists()) path.mkdirs()

                val url = URL(downloadUrl)
                val connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.connect()

                val fileOutputStream = FileOutputStream(outputFile)
                val inputStream = connection.inputStream

                // contentLength is -1 when the length is unknown, which makes totalSize negative
                // and suppresses all progress updates.
                val totalSize = connection.contentLength.toFloat()

                val buffer = ByteArray(1024)
                var bufferLength = 0

                // Copy the body to the file, reporting progress as a percentage of the content length
                // when the server gives one
                while (inputStream.read(buffer).also { bufferLength = it } != -1) {
                    fileOutputStream.write(buffer, 0, bufferLength)
                    percentFinished += bufferLength
                    if (totalSize > 0) publishProgress(((percentFinished * 100) / totalSize).toInt())
                }
                fileOutputStream.close()
                inputStream.close()

                // The task's result also depends on whether the install screen could be launched,
                // not only on the download.
                return openNewVersion(outputFile.path)

            } catch (e: MalformedURLException) {
                Log.e("DownloadApkUpdateError", "Update Error: ${e.message}")
                return false

            } catch (e: IOException) {
                e.printStackTrace()
                return false
            }
        }

        private fun openNewVersion(location: String): Boolean {
            try {
                val apkInstallIntent = Intent(Intent.ACTION_VIEW)
                apkInstallIntent.setDataAndType(
                    getUriFromFile(location),
                    "application/vnd.android.package-archive"
                )
                // NEW_TASK lets the activity start from a context that may not be an Activity. The
                // read grant lets the installer open a content URI.
                apkInstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                apkInstallIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                context.startActivity(apkInstallIntent)
                return true
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }

        // File URIs are only allowed before Android N; later versions go through the FileProvider
        private fun getUriFromFile(filePath: String): Uri {
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Uri.fromFile(File(filePath))
            } else {
                // The authority must match a FileProvider declared by the app, and that provider's
                // paths must cover the Downloads directory.
                FileProvider.getUriForFile(context, "manu.apps.eticket.provider", File(filePath))
            }
        }
    }
}
